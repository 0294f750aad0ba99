/*
 * Wraps another Handler and forwards each message to it. BadTokenException and
 * IllegalStateException are printed instead of propagating out of handleMessage.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

final class SafeHandler extends Handler {
    private final Handler delegate;

    SafeHandler(Handler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            delegate.handleMessage(message);
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
