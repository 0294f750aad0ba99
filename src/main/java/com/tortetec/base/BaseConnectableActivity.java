/*
 * Watches the Wi-Fi network through NetMonitor from onCreate to onDestroy and turns its arrival
 * and loss into calls of onNetworkChanged. Subclasses override that hook, which does nothing by
 * default.
 */
package com.tortetec.base;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tortetec.update.net.NetMonitor;

public abstract class BaseConnectableActivity extends FragmentActivity {

    private static final String TAG = "BaseConnectableActivity";
    private ConnectivityManager.NetworkCallback networkCallback = null;
    /**
     * A single final instance, so cancel in onDestroy gets the same object and type NET_WIFI that
     * were registered.
     */
    private final NetMonitor.NetRequestCallback networkListener = new NetMonitor.NetRequestCallback() {
        @Override
        public void onAvailable(int networkType, Network network) {
            onNetworkChanged(true);
        }
        @Override
        public void onLost(int networkType, Network network) {
            onNetworkChanged(false);
        }
    };

    /**
     * Called from onCreate; an override that leaves out the listen call leaves onNetworkChanged
     * silent.
     */
    protected void registerNetworkCallback()
    {
        NetMonitor.getInstance().listen(NetMonitor.NET_WIFI, networkListener);
    }

    /**
     * Receives true from onAvailable and false from onLost.
     */
    protected void onNetworkChanged(boolean available) {
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerNetworkCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetMonitor.getInstance().cancel(NetMonitor.NET_WIFI, networkListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
