/*
 * WifiController.sendCommand calls it on its own background thread, not on the main thread.
 */
package unnamed;

/** Gets the camera's reply to a command sent in the background (null when it failed). */
public interface ResultCallback {
    void onResult(String result);
}
