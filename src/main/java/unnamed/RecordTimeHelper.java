/*
 * Runs a Runnable on the main looper that reposts itself every second. start and stop both post
 * their work to that looper, so they can be called from any thread while tick is only touched on
 * the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Locale;

/** Counts the remaining record time down to 00:00:00 on a label, once a second. */
public class RecordTimeHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public void startCountdown(long seconds, TextView target) {
        handler.post(() -> {
            // Cancels any running count first, so only one chain ever updates a label.
            stop();
            tick = new Runnable() {
                long left = seconds;

                @Override
                public void run() {
                    target.setText(String.format(Locale.US, "%02d:%02d:%02d", left / 3600, left % 3600 / 60, left % 60));
                    // Starting at 2 shows 00:00:02, 00:00:01 and 00:00:00, then stops; 3725
                    // seconds reads 01:02:05.
                    if (left-- > 0) {
                        handler.postDelayed(this, 1000);
                    }
                }
            };
            tick.run();
        });
    }

    public void stopCountdown() {
        handler.post(this::stop);
    }

    private void stop() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
