/*
 * Callback interface reporting an int result and a saved Bundle that may be null.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface StateCallback {
    void onResult(int result);

    void onSaved(@Nullable Bundle savedData);
}
