/*
 * Static front end for a Wi-Fi connected camera: nearly every method forwards straight to
 * CameraCommandClient (camera commands and HTTP reads) or WifiController (network, device info,
 * callbacks) and returns its string, map or response unchanged. The constructor stores the
 * application context in a static field shared by all callers and creates a WifiController,
 * passing this object, which implements MessageDisplay. It must run before applyLocale,
 * showMessage or hasNativeLibraries can use the context. Event wiring starts in setEventHandler,
 * which stores the handler statically and starts either the socket heartbeat or the client
 * heartbeat depending on heartbeatEnabled. removeEventHandler and resetEventHandler later undo and
 * redo that wiring.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class NvtKitFacade implements MessageDisplay {
    private static String TAG = "NVTKitModel";
    private static String VERSION_NAME = "1.6.3.8 - 0719";
    /**
     * Static, so every method uses the context from the most recent constructor call; it stays
     * null until one runs.
     */
    static Context appContext;
    private static Handler eventHandler;
    /**
     * Starts at -1 and changes only through setMode; switchMode sends a mode to the camera without
     * touching it.
     */
    private static int mode = -1;
    private static boolean networkReady = true;
    /**
     * Starts false and is what isOnline returns.
     */
    private static boolean online = false;
    private static boolean chromaDisabled = false;
    /**
     * Starts at 5 and is what getRetryCount returns.
     */
    protected static int retryCount = 5;
    public static boolean debugEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean verbose = true;
    private static boolean enabled = true;
    private static boolean running = false;
    /**
     * Picks the heartbeat that setEventHandler and resetEventHandler start: the socket heartbeat
     * when true, the client heartbeat when false; it starts false.
     */
    public static boolean heartbeatEnabled = false;
    private static boolean initialized = false;
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * The handler argument is not stored; the handler used for events comes only from
     * setEventHandler. The new WifiController gets this object and is not kept in a field here.
     */
    public NvtKitFacade(Context context, Handler handler) {
        appContext = context;
        new WifiController(appContext, this);
    }

    public static int getMode() {
        return mode;
    }

    public static String setDualRecord(String key) {
        return CameraCommandClient.setDualRecord(key);
    }

    public static Bitmap fetchThumbnail(String url) {
        return CameraCommandClient.fetchThumbnail(url);
    }

    public static String setImageStabilizer(boolean z) {
        return CameraCommandClient.setImageStabilizer(z);
    }

    public static Bitmap fetchPreviewBitmap(String url) {
        return CameraCommandClient.fetchPreviewBitmap(url);
    }

    public static String setMovieResolution(String key) {
        return CameraCommandClient.setMovieResolution(key);
    }

    public static String getVersion() {
        return VERSION_NAME;
    }

    public static String setTime(String hour, String minute, String second) {
        return CameraCommandClient.setTime(hour, minute, second);
    }

    /**
     * Reads from WifiController rather than CameraCommandClient, as getNetworkInfo,
     * getServerConfig and getSecureKey also do.
     */
    public static String getDeviceInfo() {
        return WifiController.getDeviceInfo();
    }

    public static String setIso(int i) {
        return CameraCommandClient.setIso(i);
    }

    public static String getNetworkInfo() {
        return WifiController.getNetworkInfo();
    }

    public static String setPhotoSize(String key) {
        return CameraCommandClient.setPhotoSize(key);
    }

    public static AppConfig.ServerConfig getServerConfig() {
        return WifiController.getServerConfig();
    }

    /**
     * Only records the value here; nothing is sent to the camera, unlike switchMode.
     */
    public static void setMode(int i) {
        mode = i;
    }

    public static Map getLiveViewLinks() {
        return CameraCommandClient.getLiveViewLinks();
    }

    public static String setTimer(String str) {
        return CameraCommandClient.setTimer(str);
    }

    /**
     * Starts the client heartbeat directly, whatever heartbeatEnabled says.
     */
    public static void startHeartbeat() {
        CameraCommandClient.startHeartbeat();
    }

    public static String getZoomInfo(int i) {
        return CameraCommandClient.getZoomInfo(i);
    }

    /**
     * True only when both libc++_shared.so and libvlcjni.so exist in the app's native library
     * directory. Reads appContext, so the constructor must have run; the directory path is logged
     * at error level on each call.
     */
    private boolean hasNativeLibraries() {
        String str = appContext.getApplicationInfo().nativeLibraryDir;
        Log.e("Files", "Path: " + str);
        File file = new File(str + "/libc++_shared.so");
        File file2 = new File(str + "/libvlcjni.so");
        return file.exists() && file2.exists();
    }

    public static String setVideoStandard(String key) {
        return CameraCommandClient.setVideoStandard(key);
    }

    public static String startCapture() {
        return CameraCommandClient.startCapture();
    }

    public static void setLevelValue(int i) {
        CameraCommandClient.setLevelValue(i);
    }

    public static void syncState() {
        CameraCommandClient.syncState();
    }

    public static boolean connectWifi(WifiConfiguration wifiConfiguration, boolean disableOthers) {
        return WifiController.connectWifi(wifiConfiguration, disableOthers);
    }

    public static String resetSettings() {
        return CameraCommandClient.resetSettings();
    }

    public static boolean setWifiEnabled(boolean enabled) {
        return WifiController.setWifiEnabled(enabled);
    }

    public static String setClock(String str) {
        return CameraCommandClient.setClock(str);
    }

    /**
     * Stores the handler for resetEventHandler and startSocketHeartbeat and hands it to the
     * client. It then starts one heartbeat: when heartbeatEnabled is true, a ConnectionListener
     * built with the handler plus its static socket heartbeat; otherwise the client heartbeat.
     */
    public static void setEventHandler(Handler handler) {
        Log.e("WifiEvent", "set eventHandler");
        eventHandler = handler;
        CameraCommandClient.setHandler(handler);
        if (heartbeatEnabled) {
            Log.e(TAG, "SocketHBModel.startSocketHB");
            // The listener is built with the handler but not stored; the heartbeat is then started
            // through the static call.
            new ConnectionListener(eventHandler);
            ConnectionListener.startSocketHeartbeat();
            return;
        }
        CameraCommandClient.startHeartbeat();
    }

    public static String queryRemoteInfo(String url) {
        return CameraCommandClient.queryRemoteInfo(url);
    }

    public static void setTimeoutMs(int ms) {
        CameraCommandClient.setTimeoutMs(ms);
    }

    public static String getBatteryLevel() {
        return CameraCommandClient.getBatteryLevel();
    }

    public static String setFlag(boolean z) {
        return CameraCommandClient.setFlag(z);
    }

    public static String getCardStatus() {
        // AppConfig.useAlternateCommand is read on every call, so changing it switches the command
        // that later calls send.
        return CameraCommandClient.runCommand(AppConfig.useAlternateCommand ? "9947" : "3024");
    }

    /**
     * Builds the listener from the last stored eventHandler, which is null until setEventHandler
     * has run.
     */
    public static void startSocketHeartbeat() {
        new ConnectionListener(eventHandler);
        ConnectionListener.startSocketHeartbeat();
    }

    public static boolean isHeartbeatEnabled() {
        return heartbeatEnabled;
    }

    public static Map capturePhoto() {
        return CameraCommandClient.capturePhoto();
    }

    public static String getStatusValue() {
        return CameraCommandClient.getStatusValue();
    }

    public static InputStream openStream() {
        return CameraCommandClient.getStreamContent();
    }

    public static CameraResponse getFullStatus() {
        return CameraCommandClient.getFullStatus();
    }

    public static Map getSettingsMap() {
        return CameraCommandClient.getSettingsMap();
    }

    public static CameraResponse queryFileList(int type) {
        return CameraCommandClient.queryFileList(type);
    }

    public static String getCameraModel() {
        return CameraCommandClient.getCameraModel();
    }

    public static String getFreePictureCount() {
        return CameraCommandClient.getFreePictureCount();
    }

    public static String getMaxRecordTime() {
        return CameraCommandClient.getMaxRecordTime();
    }

    public static TreeMap getMenuMap() {
        return CameraCommandClient.getMenuMap();
    }

    public static String getSettingValue() {
        return CameraCommandClient.getSettingValue();
    }

    public static String fetchTestPage() {
        // The URL is rebuilt from AppConfig.getHost on every call, so a host change takes
        // effect on the next request.
        return CameraCommandClient.httpGet("http://" + AppConfig.getHost() + "/test.htm?custom=1&cmd=3034&par=0");
    }

    public static String getRecordingTime() {
        return CameraCommandClient.getRecordingTime();
    }

    public static String setMemoryStatus(int status) {
        return CameraCommandClient.setMemoryStatus(status);
    }

    public static Map getWifiCredentials() {
        return CameraCommandClient.getWifiCredentials();
    }

    /**
     * Sends the mode through the client only; the static mode field that getMode reads is left
     * unchanged.
     */
    public static String switchMode(int mode) {
        return CameraCommandClient.setMode(mode);
    }

    public static String getStatusString() {
        return CameraCommandClient.getStatusString();
    }

    /**
     * The outcome arrives through the callback from WifiController, not as a return value.
     */
    public static void sendCommand(String command, int par, ResultCallback callback) {
        WifiController.sendCommand(command, par, callback);
    }

    /**
     * startMovieRecord and stopMovieRecord differ only in the value given to setRecording: "1"
     * here, "0" in stopMovieRecord.
     */
    public static String startMovieRecord() {
        return CameraCommandClient.setRecording("1");
    }

    /**
     * Stops only the client heartbeat; this call does nothing to a socket heartbeat started
     * through ConnectionListener.
     */
    public static void stopHeartbeat() {
        CameraCommandClient.stopHeartbeat();
    }

    public static String stopMovieRecord() {
        return CameraCommandClient.setRecording("0");
    }

    public static String getValueFor(String cmd) {
        return CameraCommandClient.sendRawCommand(cmd);
    }

    /**
     * Stops the client heartbeat before clearing the client's handler; the stored eventHandler
     * field is kept so resetEventHandler can hand it back later.
     */
    public static void removeEventHandler() {
        Log.e("WifiEvent", "remove eventHandler");
        CameraCommandClient.stopHeartbeat();
        CameraCommandClient.clearHandler();
    }

    /**
     * Fetches any full URL, unlike fetchTestPage, which builds its URL from AppConfig.getHost.
     */
    public static String readUrl(String url) {
        return CameraCommandClient.httpGet(url);
    }

    /**
     * Repeats the setEventHandler wiring with the stored handler; if setEventHandler never ran,
     * null is passed to the client and to the listener.
     */
    public static void resetEventHandler() {
        Log.e("WifiEvent", "reset eventHandler");
        CameraCommandClient.setHandler(eventHandler);
        if (heartbeatEnabled) {
            Log.e(TAG, "SocketHBModel.startSocketHB");
            new ConnectionListener(eventHandler);
            ConnectionListener.startSocketHeartbeat();
            return;
        }
        CameraCommandClient.startHeartbeat();
    }

    /**
     * Writes straight into static AppConfig fields, so the values apply to every later reader of
     * AppConfig in the process.
     */
    public static void setServerInfo(String str, String str2) {
        AppConfig.serverInfoPrimary = str;
        AppConfig.serverInfoSecondary = str2;
    }

    public static void sendHeartbeat() {
        CameraCommandClient.sendHeartbeat();
    }

    public static String formatCard() {
        return CameraCommandClient.formatCard();
    }

    public static String setWifiCredentials(String ssid, String passphrase) {
        return CameraCommandClient.setWifiCredentials(ssid, passphrase);
    }

    public static String deleteFile(String path) {
        return CameraCommandClient.deleteFile(path);
    }

    /**
     * Only logs; the string argument is not used.
     */
    public static void disableWindowChroma(String str) {
        Log.e(TAG, "no setAndroidWindowChroma");
    }

    public static String closeSession() {
        return CameraCommandClient.closeSession();
    }

    public static void setChromaDisabled(boolean z) {
        chromaDisabled = z;
    }

    public static boolean isOnline() {
        return online;
    }

    public static void setNetworkReady(boolean ready) {
        networkReady = ready;
    }

    /**
     * Logs at error level before forwarding, on every call.
     */
    public static String checkReady() {
        Log.e("3035", "3035");
        return CameraCommandClient.checkReady();
    }

    /**
     * Prefixes the number with "1-", so 4 is sent as "1-4".
     */
    public static String queryInfo(int i) {
        return CameraCommandClient.queryInfoByStr("1-" + i);
    }

    public static boolean isDisconnected() {
        // True only for the exact status "-22". getStatusCode must not return null here, or this
        // throws NullPointerException.
        return getStatusCode().equals("-22");
    }

    public static String setImageOption(String str) {
        return CameraCommandClient.setImageOption(str);
    }

    public static String setDateTime() {
        return CameraCommandClient.setDateTime();
    }

    public static void setServerListener(ConnectionListener connectionListener) {
        CameraCommandClient.setServerListener(connectionListener);
    }

    public static String setLanguage(int i) {
        return CameraCommandClient.setLanguage(i);
    }

    /**
     * Does nothing until the constructor has set appContext. Otherwise it sets the locale on the
     * resources' configuration and reapplies it with the current display metrics, so resources
     * loaded after this use the new locale.
     */
    public static void applyLocale(Locale locale) {
        Context context = appContext;
        if (context != null) {
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    public static String getStatusCode() {
        return CameraCommandClient.getStatusCode();
    }

    public static String setSound(boolean on) {
        return CameraCommandClient.setSound(on);
    }

    public static String getDeviceName() {
        return CameraCommandClient.getDeviceName();
    }

    /**
     * true sends zoom value 8001 and false sends 8000, through the same client call that
     * setZoom(int) uses.
     */
    public static String setZoom(boolean z) {
        return z ? CameraCommandClient.setZoom(8001) : CameraCommandClient.setZoom(8000);
    }

    public static String resumeLiveView() {
        return CameraCommandClient.resumeLiveView();
    }

    /**
     * Any int is passed through as is; the boolean overload sends only 8001 or 8000.
     */
    public static String setZoom(int i) {
        return CameraCommandClient.setZoom(i);
    }

    public static String restartDevice() {
        return CameraCommandClient.restartDevice();
    }

    public static String setLoopRecord(String key) {
        return CameraCommandClient.setLoopRecord(key);
    }

    /**
     * WifiController delivers the request's outcome to the callback.
     */
    public static void sendRequest(boolean on, int command, ResultCallback callback) {
        WifiController.sendRequest(on, command, callback);
    }

    public static String setFileFormat(String str) {
        return CameraCommandClient.setFileFormat(str);
    }

    public static String getSecureKey() {
        return WifiController.getSecureKey();
    }

    public static String setDateString(String year, String month, String day) {
        return CameraCommandClient.setDateString(year, month, day);
    }

    public static String setWifiName(String name) {
        return CameraCommandClient.setWifiName(name);
    }

    public static String setExposure(String key) {
        return CameraCommandClient.setExposure(key);
    }

    public static CameraResponse getFileList() {
        return CameraCommandClient.getFileList();
    }

    public static String setWhiteBalance(String str) {
        return CameraCommandClient.setWhiteBalance(str);
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static String setAutoFocus(boolean z) {
        return CameraCommandClient.setAutoFocus(z);
    }

    @Override
    public void showMessage(String message) {
        // Duration 0 is Toast.LENGTH_SHORT; the toast uses the shared appContext, so the
        // constructor must have run.
        Toast.makeText(appContext, message, 0).show();
    }
}
