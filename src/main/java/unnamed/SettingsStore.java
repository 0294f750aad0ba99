/*
 * Static pass-throughs from the screens to CameraCommandClient, CameraClient and WifiController.
 * The class holds no state of its own.
 */
package unnamed;

import java.util.Map;

/** The camera's settings and capabilities, as the screens ask for them. */
public class SettingsStore {

    /** Cmd → Status of the commands the camera has (3002), or null. */
    public static Map<String, String> queryDeviceParams() {
        // Parses the raw status text and returns its map; a reply the parser rejects gives null.
        CameraResponse response = CameraCommandClient.parseResponse(CameraCommandClient.getStatusString());
        return response == null ? null : response.getMap();
    }

    /** The camera's menu (3031): Cmd → (Index → Id), in the camera's order. */
    public static Map getSettings() {
        return CameraClient.getMenuItems();
    }

    /** MovieLiveViewLink and PhotoLiveViewLink (2019), or null. */
    public static Map<String, String> getLiveViewLinks() {
        return CameraCommandClient.getLiveViewLinks();
    }

    public static void refreshLiveViewLinks() {
        CameraClient.initStreamUrl();
    }

    /** Starts recording (2001 par 1); the camera's status code. */
    public static String startRecord() {
        // The camera answers "0" when recording starts, and from then on status 2016 reads "1".
        return CameraClient.setRecording("1");
    }

    /** Takes a photo (1001): Status, and NAME, FPATH, FREEPICNUM when it has them. */
    public static Map capturePhoto() {
        return CameraClient.getFunctionInfo();
    }

    public static void restoreWifi() {
        // Needs a WifiController built first, since that constructor sets the Context this call
        // uses.
        WifiController.setWifiEnabled(true);
    }
}
