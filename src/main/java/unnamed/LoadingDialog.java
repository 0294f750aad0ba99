/*
 * A Dialog that applies the LoadingDialog style and sets the dialog_load layout in its
 * constructor, so the view exists before the dialog is shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.tortetec.LuckyCam.R;

/**
 * A plain loading dialog: a spinner and a "Loading" text.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_load);
    }
}
