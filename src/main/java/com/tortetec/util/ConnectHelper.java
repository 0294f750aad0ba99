/*
 * Verifies that a given Android Network reaches the device: it sends a GET with a freshly
 * generated number to a fixed command URL over that network, extracts a string from the reply, and
 * accepts the network only if CryptUtil.check matches that string against the number. The outcome
 * is reported through the success or failure callback.
 */
package com.tortetec.util;

import android.net.Network;
import android.util.Log;

import com.pelveren.crypt.CryptUtil;
import unnamed.AppConfig;
import unnamed.CameraCommandClient;
import unnamed.CheckKeyGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectHelper {
    private static final String TAG = "ConnectHelper";
    /**
     * Built once when the class loads, so the host is read from AppConfig only then; each request
     * appends its number after str=.
     */
    private static final String CONNECT_BASE_URL = "http://" + AppConfig.getHost() + "/?custom=1&cmd=9999&str=";

    public interface onConnectSuccess {
        void onSuccess(Network network);
    }

    public interface onConnectFailed {
        void onFailed(Exception e);
    }

    /**
     * Either callback may be null, in which case that outcome is silently dropped.
     */
    private static void doSuccess(onConnectSuccess onSuccess, Network network) {
        if (onSuccess != null)
            onSuccess.onSuccess(network);
    }

    private static void doFail(onConnectFailed onFailed, Exception e) {
        if (onFailed != null)
            onFailed.onFailed(e);
    }

    /**
     * A null network fails at once with no request. The request blocks the calling thread, and
     * callbacks run on that thread before the method returns.
     */
    public static void tryConnect(Network network, onConnectSuccess onSuccess, onConnectFailed onFailed) {
        if (network == null) {
            doFail(onFailed, new IllegalArgumentException("null network not allowed"));
            return;
        }
        // A new number for each call, so a reply only passes if it answers this request.
        int randNum = new CheckKeyGenerator().generateKey();
        String url = CONNECT_BASE_URL + randNum;
        BufferedReader bufferedReader = null;
        try {
            // Network.openConnection sends the request over this specific network rather than the
            // system default.
            HttpURLConnection urlConnection = (HttpURLConnection) network.openConnection(new URL(url));
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(30000);

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200) {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line body is joined into one string
                // before parsing.
                while ((line = bufferedReader.readLine()) != null)
                    stringBuilder.append(line);
                String recv = CameraCommandClient.parseResponse(stringBuilder.toString()).getString();
                CameraCommandClient.parseResponse(stringBuilder.toString()).getStatus();
                // the device must answer with the RC4-encrypted form of the random number
                if (CryptUtil.check(String.valueOf(randNum), recv)) {
                    doSuccess(onSuccess, network);
                } else {
                    doFail(onFailed, new IllegalStateException("rc4 check failed"));
                }
            } else {
                doFail(onFailed, new IllegalStateException("error http status code: " + responseCode));
            }
        } catch (Exception e) {
            // Also catches runtime errors from parsing or checking, so a malformed reply is
            // reported as a failure.
            doFail(onFailed, e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "close stream exception: " + e);
                }
            }
        }
    }
}
