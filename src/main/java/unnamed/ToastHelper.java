/*
 * Builds each Toast on the main thread. A call from the main thread runs at once; a call from any
 * other thread is posted to a handler on the main looper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows toasts in ToastConfig's view and place; callable from any thread. */
public class ToastHelper {
    private static final ToastHelper instance = new ToastHelper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ToastHelper getInstance() {
        return instance;
    }

    public void show(Context context, int duration, String text) {
        Runnable showToast = () -> {
            // Using the application Context keeps the toast from holding on to the caller's
            // Activity.
            Context appContext = context.getApplicationContext();
            Toast toast = new Toast(appContext);
            // Without a factory the toast gets no custom view, and its gravity and offsets stay at
            // the system's values.
            if (ToastConfig.viewFactory != null) {
                toast.setView(ToastConfig.viewFactory.createView(appContext));
                toast.setGravity(ToastConfig.gravity, ToastConfig.xOffset, ToastConfig.yOffset);
            }
            toast.setText(text);
            toast.setDuration(duration);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            mainHandler.post(showToast);
        }
    }

    /**
     * The string is looked up on the calling thread, before any hop to the main thread.
     */
    public void show(Context context, int duration, int resId) { show(context, duration, context.getString(resId)); }
}
