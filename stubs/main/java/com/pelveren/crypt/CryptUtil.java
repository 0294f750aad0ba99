package com.pelveren.crypt;

import android.content.Context;

import unnamed.CipherUtil;

/**
 * Stand-in for the vendor's crypt library, which no registry serves (see README): it checks the
 * camera's answer to the 9999 challenge, which is RC4 of the challenge's decimal text under the
 * shared key, Base64-encoded.
 */
public class CryptUtil {
    /** The key the camera shares with the app. */
    public static final String KEY = "LuckyCam9999";

    private static String key;

    public static void init(Context context) {
        key = KEY;
    }

    public static boolean check(String plain, String reply) {
        return key != null && plain != null && plain.equals(CipherUtil.decrypt(reply, key));
    }
}
