/*
 * Decrypts Base64 text with RC4 under a text key. decrypt decodes the text, runs rc4 over the
 * bytes under the key's UTF-8 bytes, and reads the output back as UTF-8. rc4 first mixes a
 * 256-entry state with the key, then XORs each data byte with the next keystream byte.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The RC4 text cipher of the GPS fields and of the camera's 9999 reply: Base64 text in, plain text
 * out. A wrong key gives another string; text that is not Base64 gives null.
 */
public class CipherUtil {

    public static String decrypt(String text, String key) {
        try {
            // trim lets surrounding spaces or a trailing newline through; any other non-Base64
            // character still makes the decoder throw.
            byte[] data = Base64.getDecoder().decode(text.trim());
            return new String(rc4(data, key.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** RC4: the same call encrypts and decrypts. */
    public static byte[] rc4(byte[] data, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // & 0xff reads each key byte as 0 to 255; the key repeats, so a 5-byte key supplies
            // byte i % 5 at step i.
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int k = 0, i = 0, j = 0; k < data.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
