/*
 * Posts heartbeat state to a handler as message 1, with the text as obj. The handler lives in a
 * static field, so every new listener replaces it for all of them.
 */
package unnamed;

import android.os.Handler;

/** The socket heartbeat: tells the handler "SocketHBModel on" when it runs and "... off" when the camera is lost. */
public class ConnectionListener {
    private static Handler handler;

    public ConnectionListener(Handler eventHandler) {
        handler = eventHandler;
    }

    public static void startSocketHeartbeat() {
        // The new listener reuses the static handler, so a listener must have been built earlier;
        // with no handler, post drops every message.
        CameraCommandClient.setServerListener(new ConnectionListener(handler));
        CameraCommandClient.startHeartbeat();
        post("SocketHBModel on");
    }

    public void onConnectionLost() {
        post("SocketHBModel off");
    }

    private static void post(String text) {
        if (handler != null) {
            handler.obtainMessage(1, text).sendToTarget();
        }
    }
}
