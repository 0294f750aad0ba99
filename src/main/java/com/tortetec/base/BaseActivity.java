/*
 * Base screen for the camera app. It draws edge-to-edge with light system-bar icons, pads the
 * content clear of the system bars and cutout, and toggles fullscreen as the orientation becomes
 * landscape or portrait. Helpers post toasts and a non-cancelable loading dialog to the UI thread,
 * and map card status codes to toasts. switchToWifi ends the camera session: it queues the Wi-Fi
 * restore on a single background thread, drops the event handler and the process network binding,
 * clears AppConfig.isEnterMain and finishes.
 */
package com.tortetec.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelveren.xplayer.IOrientationChanged;
import com.tortetec.LuckyCam.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConfig;
import unnamed.LoadingDialog;
import unnamed.NvtKitFacade;
import unnamed.SettingsStore;
import unnamed.ToastHelper;

public class BaseActivity extends FragmentActivity implements IOrientationChanged {

    // 提示对话框
    LoadingDialog progressDialog;

    public interface Callback2 {
        void onAction();
    }

    // 简要 Toast
    public ToastHelper toaster;
    Callback2 callback;
    // 调试用
    private String tag = "BaseActivity";
    /**
     * Stops show from being called on a dialog that is already up; only showProgressDialog touches
     * it, and always on the UI thread.
     */
    private boolean dialogShowing = false;
    /**
     * One thread, so restore tasks from switchToWifi run in order; the shutdown in onDestroy still
     * lets a queued task finish.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private void resetNetworkBinding() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null removes any binding of this process to a specific network, so later sockets
        // use the system default network.
        cm.bindProcessToNetwork(null);
    }

    // 方向更改调度分发
    public void dispatchOrientation() {
        // Uses the current configuration, for applying the window state on demand;
        // onConfigurationChanged does the same with the new configuration on rotation. Other
        // orientation values do nothing.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                onLandscapeOrientation();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                onPortraitOrientation();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                onLandscapeOrientation();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                onPortraitOrientation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the window is set up edge-to-edge before the activity is
        // created.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // false asks for light icons in the status and navigation bars, suited to dark content
        // behind them.
        windowInsetsController.setAppearanceLightStatusBars(false);
        windowInsetsController.setAppearanceLightNavigationBars(false);

        toaster = ToastHelper.getInstance();
        progressDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void onLandscapeOrientation() {
        //设置全屏
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Sets only the fullscreen bit and keeps every other window flag.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    @Override
    public void onPortraitOrientation() {
        //取消全屏
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    // 显示卡错误
    public void showCardStatusError(final Context context, final String status) {
        // A null status does nothing, and a code not listed below is only logged. context must be
        // an Activity, because it is cast for runOnUiThread.
        if (status != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(tag, "卡状态" + status);
                    switch (status) {
                        case "0":
                            showToast(context, R.string.toast_no_sdcard);
                            break;
                        case "3":
                        case "3029":
                            // Codes 3 and 3029 share this branch; AppConfig.isEmmc chooses the
                            // internal-storage message over the card message.
                            if (AppConfig.isEmmc) {
                                showToast(context, R.string.toast_emmc_full);
                            } else {
                                showToast(context, R.string.toast_card_full);
                            }
                            break;
                        case "3024":
                        case "3025":
                        case "3026":
                        case "3027":
                            showToast(context, R.string.card_err);
                            break;
                    }
                }
            });
        }
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public void showProgressDialog(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    // A show request while the dialog is up is ignored; a hide request always
                    // dismisses and resets the flag.
                    if (!dialogShowing) {
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        Log.e(tag, "dialog.show()");
                        dialogShowing = true;
                    }
                } else {
                    dialogShowing = false;
                    progressDialog.dismiss();
                    Log.e(tag, "dialog.dismiss()");
                }
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Applied on every setContentView. The decor view gets padding equal to the system bar and
        // cutout insets, so content stays clear of them while drawing edge-to-edge; returning the
        // insets unchanged passes them on to child views.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() |
                        WindowInsetsCompat.Type.displayCutout());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            }
        });
    }

    public void showToast(final Context context, final int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // context must be an Activity; the toast is shown on the UI thread whatever thread
                // called showToast.
                toaster.show((Activity) context, Toast.LENGTH_SHORT, id);
            }
        });
    }

    public void switchToWifi(boolean toWifi) {
        Log.e(tag, "toWifi:" + toWifi);
        if (toWifi) {
            // Blocks the calling thread for 500 ms before queuing the Wi-Fi restore, which then
            // runs on the executor.
            SystemClock.sleep(500);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    SettingsStore.restoreWifi();
                }
            });
        }
        // Runs whether or not toWifi is set, so every call detaches the event handler and the
        // network binding before finishing.
        NvtKitFacade.removeEventHandler();
        resetNetworkBinding();
        // The camera session is over: the start screen may connect again.
        AppConfig.isEnterMain = false;
        finish();
    }
}
