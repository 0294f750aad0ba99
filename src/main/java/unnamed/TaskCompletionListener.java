/*
 * Callback that receives a finished task result through onComplete.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface TaskCompletionListener<TResult> {
    void onComplete(@NonNull TaskResult<TResult> task);
}
