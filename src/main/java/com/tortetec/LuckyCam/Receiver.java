/*
 * Tells one listener when Wi-Fi is connected. getInstance creates a single shared receiver on
 * first call and returns it after that, so the listener set on it is the one called. Each
 * broadcast makes onReceive ask ConnectivityManager for Wi-Fi state and call onConnected only when
 * connected. A disconnect triggers nothing.
 */
package com.tortetec.LuckyCam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Receiver extends BroadcastReceiver {

    private static Receiver instance;
    private static final String TAG = "wifiReceiver";

    private NetworkListener listener;

    public static Receiver getInstance() {

        if (instance == null) {
            instance = new Receiver();
        }
        return instance;
    }
    public void setListener(NetworkListener listener) {
        // Only one listener is held. A later call replaces the earlier one, and null stops the
        // notifications.
        this.listener = listener;
    }

    public interface NetworkListener {
        void onConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 如果wifi已连接，则调用已连接的逻辑
        if (wifiInfo.isConnected()) {
            Log.e(TAG, "isConnected");
            if (listener != null) {
                listener.onConnected();
            }
        }
    }
}
