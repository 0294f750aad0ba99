/*
 * Keeps one shared watcher of Wi-Fi and cellular networks and passes system network events on to
 * registered listeners. init must run first to create the listener lists and get the connectivity
 * service. listen adds a listener for one network type and, on the first call for that type, files
 * a system network request. The callback of that request records the current network, marks the
 * state as known and dispatches the event to every listener of that type. A listener added after
 * the state is known gets the last state at once. cancel removes one listener; release unregisters
 * both system requests and drops all state, so init is needed again.
 */
package com.tortetec.update.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.NetworkRequest.Builder;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络监视器：监视移动、Wifi网络状态
 */
public class NetMonitor {
    /** 移动网络 */
    public static final int NET_CELLULAR = 1;

    /** Wifi网络 */
    public static final int NET_WIFI = 2;

    private static final String TAG = "NetMonitor";

    /**
     * Event codes used only to choose which listener method dispatchNetStateChangedEvent calls.
     */
    private final int EVENT_AVAILABLE = 1;
    private final int EVENT_LOST = 2;

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static NetMonitor mInstance;

    /** 标识Wifi网络状态是否被初始化 */
    private boolean mWifiNetStateInitialized = false;

    /** 标识移动网络状态是否被初始化 */
    private boolean mCellularNetStateInitialized = false;

    private ConnectivityManager mConnectivityManager = null;
    private WifiManager mWifiManager = null;
    private NetworkCallback mSystemWifiNetCb = null;
    private NetworkCallback mSystemCellularNetCb = null;
    /**
     * Created by init. A listener appears at most once per list, because both request methods
     * check contains before adding.
     */
    private List<NetRequestCallback> mUserWifiNetRequestCbCache = null;
    private List<NetRequestCallback> mUserCellularNetRequestCbCache = null;
    /**
     * Kept from init so other code can read it through getContext.
     */
    private Context mContext;
    /** 当前可用WIFI网络 */
    private Network mWifiNet = null;

    /** 当前可用移动网络 */
    private Network mCellularNet = null;

    private NetMonitor() {
    }

    public static NetMonitor getInstance() {
        if (mInstance == null) {
            // The lock is taken only while the instance is still null, so later calls return
            // without synchronizing.
            synchronized (NetMonitor.class) {
                if (mInstance == null) {
                    mInstance = new NetMonitor();
                }
            }
        }
        return mInstance;
    }

    /**
     * 请先调用本接口进行初始化
     *
     * @param context 上下文
     */
    public void init(final Context context) {
        // Calling init again replaces both lists, so listeners registered earlier stop being
        // notified, while system requests already filed stay in place and dispatch to the new
        // lists.
        mUserWifiNetRequestCbCache = new ArrayList<>();
        mUserCellularNetRequestCbCache = new ArrayList<>();
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.mContext = context;
    }
    public Context getContext(){
        return mContext;
    }

    /**
     * A type other than the two constants is ignored.
     */
    public void listen(final int net_type, NetRequestCallback callback) {
        if (NET_CELLULAR == net_type) {
            requestCellularNet(callback);
        } else if (NET_WIFI == net_type) {
            requestWifiNet(callback);
        }
    }

    /**
     * 分发网络事件
     *
     * @param net_type 网络类型
     * @param event    事件类型：onAvailable、onLost等
     * @param network  本次事件对应的网络状态
     */
    private void dispatchNetStateChangedEvent(int net_type, int event, Network network) {
        // Called from the system callbacks. Listeners of the matching type are called in
        // registration order, and a null list, before init or after release, ends dispatch at
        // once.
        List<NetRequestCallback> netRequestCallbackList = null;
        if (net_type == NET_CELLULAR) {
            netRequestCallbackList = mUserCellularNetRequestCbCache;
        } else if (net_type == NET_WIFI) {
            netRequestCallbackList = mUserWifiNetRequestCbCache;
        }
        if (netRequestCallbackList == null) {
            return;
        }
        for (NetRequestCallback userCb : netRequestCallbackList) {
            if (userCb == null) {
                continue;
            }
            if (event == EVENT_AVAILABLE) {
                userCb.onAvailable(net_type, network);
            } else if (event == EVENT_LOST) {
                userCb.onLost(net_type, network);
            }
        }
    }

    /**
     * 请求开启移动网络
     *
     * @param callback 网络状态回调
     */
    private void requestCellularNet(NetRequestCallback callback) {
        // Returns silently before init or after release, because one of these fields is then null.
        if (mConnectivityManager == null) {
            return;
        }
        if (mUserCellularNetRequestCbCache == null) {
            return;
        }
        // The result of contains decides both whether to add the listener and, below, whether it
        // counts as new; a listener already in the list is not added twice.
        boolean bRegistered = mUserCellularNetRequestCbCache.contains(callback);
        if (!bRegistered && callback != null) {
            // 未注册回调，进行注册
            mUserCellularNetRequestCbCache.add(callback);
        }
        // A new listener on a type whose state is already known gets the stored state at once; for
        // example, onLost with a null network if cellular was last lost. Otherwise, including a
        // repeated listen by a known listener, the code goes on to file the system request, which
        // does nothing if one exists.
        if (mCellularNetStateInitialized && !bRegistered) {
            if (callback != null) {
                if (mCellularNet == null) {
                    callback.onLost(NET_CELLULAR, null);
                } else {
                    callback.onAvailable(NET_CELLULAR, mCellularNet);
                }
            }
        } else {
            // Only one system request per type is filed; later listeners are reached through
            // dispatch from this shared callback.
            if (mSystemCellularNetCb == null) {
                // Asks for a cellular network with internet capability; requestNetwork may bring
                // up the cellular link even while Wi-Fi is connected.
                NetworkRequest cellular_request = new Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .build();
                mSystemCellularNetCb = new NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        // The network is stored before dispatch, so a listener calling
                        // getCellularNet inside its callback sees the new value.
                        mCellularNet = network;
                        if (!mCellularNetStateInitialized) {
                            mCellularNetStateInitialized = true;
                        }
                        dispatchNetStateChangedEvent(NET_CELLULAR, EVENT_AVAILABLE, network);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        // On loss the stored network is cleared, but the lost network object is
                        // still passed on to listeners.
                        mCellularNet = null;
                        if (!mCellularNetStateInitialized) {
                            mCellularNetStateInitialized = true;
                        }
                        dispatchNetStateChangedEvent(NET_CELLULAR, EVENT_LOST, network);
                    }
                };
                mConnectivityManager.requestNetwork(cellular_request, mSystemCellularNetCb);
            }
        }
    }

    /**
     * 请求开启Wifi网络
     *
     * @param callback 网络状态回调
     */
    private void requestWifiNet(NetRequestCallback callback) {
        if (mConnectivityManager == null) {
            return;
        }
        if (mUserWifiNetRequestCbCache == null) {
            return;
        }
        boolean bRegistered = mUserWifiNetRequestCbCache.contains(callback);
        if (!bRegistered && callback != null) {
            // 未注册回调，进行注册
            mUserWifiNetRequestCbCache.add(callback);
        }

        if (mWifiNetStateInitialized && !bRegistered) {
            if (callback != null) {
                if (mWifiNet == null) {
                    callback.onLost(NET_WIFI, null);
                } else {
                    callback.onAvailable(NET_WIFI, mWifiNet);
                }
            }
        } else {
            if (mSystemWifiNetCb == null) {
                // Requires an unrestricted network rather than internet capability, so a Wi-Fi
                // link without internet access can still satisfy this request.
                NetworkRequest wifi_request = new Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build();
                mSystemWifiNetCb = new NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        // Stored before dispatch, as on the cellular side, so getWifiNet is
                        // current inside listener callbacks.
                        mWifiNet = network;
                        if (!mWifiNetStateInitialized) {
                            mWifiNetStateInitialized = true;
                        }
                        dispatchNetStateChangedEvent(NET_WIFI, EVENT_AVAILABLE, network);
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        mWifiNet = null;
                        if (!mWifiNetStateInitialized) {
                            mWifiNetStateInitialized = true;
                        }
                        dispatchNetStateChangedEvent(NET_WIFI, EVENT_LOST, network);
                    }
                };
                mConnectivityManager.requestNetwork(wifi_request, mSystemWifiNetCb);
            }
        }
    }

    /**
     * Null until cellular is reported available, after a loss, and after release.
     */
    public Network getCellularNet() {
        return mCellularNet;
    }

    public Network getWifiNet() {
        return mWifiNet;
    }

    /**
     * 取消系统网络注册请求
     *
     * @param callback
     */
    private void unregisterSystemNetworkRequest(NetworkCallback callback) {
        // Skipping null lets release run even when a type was never requested.
        if (callback != null && mConnectivityManager != null) {
            mConnectivityManager.unregisterNetworkCallback(callback);
        }
    }

    /**
     * 取消指定类型网络监听
     *
     * @param net_type 网络类型
     * @param callback 网络状态回调
     */
    public void cancel(int net_type, NetRequestCallback callback) {
        // Removes only the listener; the system request stays filed even when a list becomes
        // empty. An unknown type or an unregistered listener is ignored.
        if (NET_CELLULAR == net_type) {
            if (mUserCellularNetRequestCbCache != null) {
                mUserCellularNetRequestCbCache.remove(callback);
            }
        } else if (NET_WIFI == net_type) {
            if (mUserWifiNetRequestCbCache != null) {
                mUserWifiNetRequestCbCache.remove(callback);
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Both system requests are unregistered and their states forgotten, so the first listen
        // after init requests again. The lists are nulled so listen, cancel and dispatch do
        // nothing until init runs again.
        unregisterSystemNetworkRequest(mSystemCellularNetCb);
        mSystemCellularNetCb = null;
        mCellularNetStateInitialized = false;
        mCellularNet = null;
        unregisterSystemNetworkRequest(mSystemWifiNetCb);
        mSystemWifiNetCb = null;
        mWifiNetStateInitialized = false;
        mWifiNet = null;
        if (mUserCellularNetRequestCbCache != null) {
            mUserCellularNetRequestCbCache.clear();
            mUserCellularNetRequestCbCache = null;
        }
        if (mUserWifiNetRequestCbCache != null) {
            mUserWifiNetRequestCbCache.clear();
            mUserWifiNetRequestCbCache = null;
        }
        // The context from init is not cleared, so getContext still returns it after release.
        mConnectivityManager = null;
        mWifiManager = null;
    }

    /**
     * 网络回调接口类
     */
    public interface NetRequestCallback {

        /**
         * 网络服务可用
         *
         * @param net_type 网络类型：NET_CELLULAR | NET_WIFI
         * @param network
         */
        void onAvailable(int net_type, Network network);

        /**
         * 网络服务不可用
         *
         * @param net_type 网络类型：NET_CELLULAR | NET_WIFI
         * @param network
         */
        void onLost(int net_type, Network network);
    }
}
