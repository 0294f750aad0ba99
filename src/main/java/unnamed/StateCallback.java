package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Two callbacks: one with an integer result, one with a possibly null Bundle.
 */
@Retained
public interface StateCallback {
    @Callback2
    @Retained
    void onResult(int result);

    @Callback2
    @Retained
    void onSaved(@Nullable Bundle savedData);
}
