/*
 * ToastHelper calls createView once for each toast, passing the application Context.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/** Makes the view a toast shows; its text goes into the TextView android.R.id.message. */
public interface ViewFactory<V extends View> {
    V createView(Context context);
}
