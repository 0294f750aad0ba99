/*
 * Static helpers over WifiManager and the camera's HTTP command URL. The constructor only stores
 * the application Context in a static field. An instance must therefore exist before any method
 * that reaches wifi().
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

/** The phone's Wi-Fi as the camera kit uses it. */
public class WifiController {
    private static Context context;

    public WifiController(Context appContext, MessageDisplay messageDisplay) {
        context = appContext.getApplicationContext();
    }

    private static WifiManager wifi() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static String getDeviceInfo() {
        // Joins maker, model and release with spaces, with "Android" placed before the release.
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** The Wi-Fi network the phone is on. */
    public static String getNetworkInfo() {
        return wifi().getConnectionInfo().getSSID();
    }

    public static AppConfig.ServerConfig getServerConfig() {
        return new AppConfig.ServerConfig();
    }

    public static boolean connectWifi(WifiConfiguration configuration, boolean disableOthers) {
        int id = wifi().addNetwork(configuration);
        // addNetwork returns -1 on failure, and the && then skips enableNetwork.
        return id != -1 && wifi().enableNetwork(id, disableOthers);
    }

    public static boolean setWifiEnabled(boolean enabled) {
        return wifi().setWifiEnabled(enabled);
    }

    /** Sends a command with its parameter in the background. */
    public static void sendCommand(String command, int par, ResultCallback callback) {
        // Starts one new thread per call and passes the reply to the callback on that thread. For
        // example, command "X" with par 1 requests /?custom=1&cmd=X&par=1.
        new Thread(() -> callback.onResult(
                CameraCommandClient.httpGet("http://" + AppConfig.getHost() + "/?custom=1&cmd=" + command + "&par=" + par))).start();
    }

    /** Turns a switch command on or off. */
    public static void sendRequest(boolean on, int command, ResultCallback callback) {
        sendCommand(String.valueOf(command), on ? 1 : 0, callback);
    }

    /** A fresh challenge for the camera. */
    public static String getSecureKey() {
        // Uses a new generator on each call; the challenge is the int as decimal text, such as
        // "123456".
        return String.valueOf(new CheckKeyGenerator().generateKey());
    }
}
