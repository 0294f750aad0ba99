/*
 * Start screen shown before the app has reached the camera: it gets privacy consent, links to the
 * Wi-Fi network, reads the device parameters and then opens MainActivity. Control runs from
 * onResume, or from the connectivity receiver through onConnected, into checkPrivacyAndProceed and
 * then tryEnterMain, which requests a Wi-Fi network. networkCallback.onAvailable hands the network
 * to NetworkCommandClient.sendCommand on a single-thread executor, and the result comes back
 * through onNetworkReady or onConnectFailed. The static connecting flag, together with
 * AppConfig.isEnterMain, lets only one attempt run at a time; each ending path clears it.
 * onNetworkReady binds the process to the network, copies parameter flags into AppConfig, and
 * either opens the copy dialog, whose onConfirm enters main, or enters main directly. The screen
 * also hosts a drawer, shortcut buttons and a double-press back exit.
 */
package com.tortetec.LuckyCam;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConfig;
import unnamed.CopyFileItem;
import unnamed.CameraOptions;
import unnamed.ConfigManager;
import unnamed.LoadingDialog;
import unnamed.NetworkCommandClient;
import unnamed.NvtKitFacade;
import unnamed.SettingsStore;
import unnamed.ToastHelper;

public class ConnectionActivity extends FragmentActivity implements View.OnClickListener, Receiver.NetworkListener, CopyListDialog.Listener {

    /**
     * sendCommand runs on this single worker thread, not on the network callback's thread. The
     * executor is shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private String logTag = "ConnectionActivity";

    private ToastHelper toast;
    private String statusText;

    private Receiver wifiReceiver;
    private DrawerLayout drawerLayout;
    private LinearLayout drawerContent;
    private RelativeLayout setHelp;
    private RelativeLayout userLayout;
    private RelativeLayout privateLayout;
    private String cmdUrl = "http://192.168.1.254/?custom=1&cmd=9999&str=";

    private RadioButton recorderButton;
    private RadioButton photoButton;
    private RadioButton fileButton;
    private RadioButton settingButton;

    private RelativeLayout touch;
    private LinearLayout setLocal;

    private LoadingDialog progressDialog;
    /**
     * This flag stops showProgress(true) from calling show again while the dialog is already up.
     */
    private boolean progressShowing = false;

    private CopyListDialog deviceDialog;
    /**
     * fetchCameraParams sets this flag only when parameter "9950" has the value "1". Together with
     * AppConfig.displayCopyFunction, it decides whether the copy dialog comes before MainActivity.
     */
    private boolean hasRemoteDevice;

    private TextView versionText;

    private CustomDialog tipDialog;
    /**
     * The handler is passed to NvtKitFacade in enterMainActivity. InitHandler only logs one
     * message kind.
     */
    private Handler handler = new InitHandler();
    /**
     * Static, so it is shared across instances. It stops a second requestNetwork while an attempt
     * is running, and it is cleared again in onNetworkReady, onConnectFailed or onDestroy.
     */
    private static boolean connecting = false;

    /**
     * lastBackPressTime holds the time of the last press that showed the exit toast.
     * backPressPending is true only until the first press and is never set back to true.
     */
    private long lastBackPressTime;
    private boolean backPressPending = true;

    /**
     * The attempt starts only when the main screen has not been entered and no attempt is running.
     * Setting connecting before the request makes a second trigger, such as the receiver and
     * onResume firing together, return without acting. The SSID is read only to log it.
     */
    private void tryEnterMain() {
        Log.e(logTag, "Util.isEnterMain：" + AppConfig.isEnterMain+",isClock:"+connecting);
        if (!AppConfig.isEnterMain && !connecting) {
            connecting = true;
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String connectedWifi = wifiManager.getConnectionInfo().getSSID();
            Log.e(logTag, "当前连接WiFi：" + connectedWifi);
            requestWifiNetwork();
        }
    }

    /**
     * Without stored consent, only the "onResume" source shows the dialog; a "wifi" call from the
     * receiver then does nothing. With consent, both sources try to connect.
     */
    private void checkPrivacyAndProceed(String source) {
        if (!ConfigManager.getInstance().getBoolean("user_privacy_grante", false)) {
            if (!tipDialog.isShowing() && "onResume".equals(source)) {
                tipDialog.show();
                Log.e(logTag, "!tipDialog.isShowing");
            }
        } else {
            tryEnterMain();
        }
    }

    /**
     * The accept label sits on the negative slot. Only that button stores "user_privacy_grante"
     * and starts connecting. Reject only dismisses, so onResume shows the dialog again next time.
     */
    private void buildPrivacyDialog() {
        CustomDialog.Builder privacyBuilder = new CustomDialog.Builder(this);
        SpannableStringBuilder privacyText = buildPrivacyText();
        privacyBuilder.setMessage(privacyText);
        privacyBuilder.setTitle(getString(R.string.tips));

        privacyBuilder.setPositiveButton(R.string.reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        privacyBuilder.setNegativeButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ConfigManager.getInstance().putBoolean("user_privacy_grante", true);
                tryEnterMain();
            }
        });
        // checkPrivacyAndProceed calls tipDialog.isShowing() without a null check, so this must
        // run before the first onResume. initViews builds it first in onCreate.
        tipDialog = privacyBuilder.create();
    }

    private void initViews() {
        buildPrivacyDialog();

        toast = ToastHelper.getInstance();
        deviceDialog = new CopyListDialog(this);
        progressDialog = new LoadingDialog(this);

        touch = findViewById(R.id.touch);
        recorderButton = findViewById(R.id.rg_recoder2);
        photoButton = findViewById(R.id.rg_photo2);
        fileButton = findViewById(R.id.rg_file2);
        settingButton = findViewById(R.id.rg_setting2);
        setLocal = findViewById(R.id.set_local);
        setHelp = findViewById(R.id.set_help);

        drawerLayout = findViewById(R.id.drawerLayout2);
        drawerContent = findViewById(R.id.drawerContent2);
        privateLayout = findViewById(R.id.relativeLayout_private);
        userLayout = findViewById(R.id.relativeLayout_user);
        // Locking the drawer closed stops swipes from opening it. The settings button still opens
        // it in code through openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        versionText = findViewById(R.id.textView_system_APP_version);
        privateLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        touch.setOnClickListener(this);
        recorderButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        setLocal.setOnClickListener(this);
        setHelp.setOnClickListener(this);
        drawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(logTag, "侧滑菜单点击点击了1");
            }
        });
        drawerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(logTag, "侧滑菜单点击点击了2");
            }
        });
        deviceDialog.setListener(this);
        // If the package info lookup fails, the stack trace is printed and the version label keeps
        // its layout text.
        try {
            String versionName = "LuckyCam (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + ")";
            versionText.setText(versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Time of the last accepted help click, used to ignore help clicks that come within 2000 ms of
     * it.
     */
    long lastHelpClickTime = 0;

    void openLocalFiles() {
        Intent intent = new Intent(this, LocalFileActivity.class);
        intent.putExtra("connect", "0");
        startActivity(intent);
    }

    void openHelpPage() {
        Intent intent = new Intent(this, HelpTitleActivity.class);
        startActivity(intent);
    }

    /**
     * EdgeToEdge lets content draw under the system bars. This listener pads the decor view by the
     * bar and cutout insets, and returns the insets unconsumed. onCreate reaches this override
     * through its own setContentView call.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() |
                        WindowInsetsCompat.Type.displayCutout());
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return windowInsets;
            }
        });
    }

    /**
     * The network callback is unregistered first, so a later onAvailable cannot start another
     * command once the main screen is opening. MyApp.page and MyApp.downloading are reset before
     * the start. MainActivity is started with CLEAR_TOP and the extra isEnterMain set to true.
     */
    private void enterMainActivity() {
        unregisterNetCallback();
        new CameraOptions().loadOptions();

        new NvtKitFacade(this, handler);

        MyApp.page = 1;
        MyApp.downloading = false;
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isEnterMain", true);
        startActivity(intent);
    }

    /**
     * These two lambdas are passed to sendCommand as its success and failure callbacks. They are
     * held in fields so every attempt uses the same instances.
     */
    private final NetworkCommandClient.NetworkCallback networkAvailableListener = network -> onNetworkReady(network);

    private final NetworkCommandClient.ErrorCallback networkErrorListener = exception -> onConnectFailed(exception);

    /**
     * The process is bound to the network before fetchCameraParams runs, so its query goes out
     * over that Wi-Fi network. The return value of bindWifiProcess is not checked. The copy dialog
     * is shown only when both flags are true. connecting is cleared after either branch, and the
     * progress dialog is hidden.
     */
    private void onNetworkReady(Network network) {
        bindWifiProcess(network);
        fetchCameraParams();
        if (AppConfig.displayCopyFunction && hasRemoteDevice) {
            showDeviceList();
            showDeviceDialog();
        } else {
            enterMainActivity();
        }
        connecting = false;
        showProgress(false);
        Log.e(logTag, "isClock:" + connecting);
    }

    /**
     * A failure only ends the attempt. The network callback stays registered, and the next
     * onResume or connectivity change can start a new attempt through tryEnterMain.
     */
    private void onConnectFailed(Exception exception) {
        Log.e(logTag, "try connect failed: " + exception);
        connecting = false;
        showProgress(false);
    }

    /**
     * msg.obj must be non-null, because toString() is called on it. Only the "NVTKIT_INIT_INVALID"
     * message is handled, and only by logging msg.what. Every other message is ignored.
     */
    class InitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String messages = msg.obj.toString();
            switch (messages) {
                case "NVTKIT_INIT_INVALID":
                    Log.e(logTag, "NVTKIT_INIT_INVALID = " + msg.what);
                    break;
            }
        }
    }

    /**
     * onAvailable first clears any earlier process binding, then queues the command on the
     * executor so this callback returns at once. onNetworkReady binds again once the command
     * succeeds.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            unbindProcess();
            executor.execute(() -> requestCommand(network));
        }

        private void requestCommand(Network network) {
            NetworkCommandClient.sendCommand(network, networkAvailableListener, networkErrorListener);
        }
    };

    private void unregisterNetCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // unregisterNetworkCallback throws if the callback is not registered. That happens
            // when this runs from both enterMainActivity and onDestroy, or before any request was
            // made (requestWifiNetwork calls it before each request).
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception ignored) {
        }
    }

    private void requestWifiNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi transport is requested. The callback stays registered until
        // unregisterNetCallback. A failed attempt or the copy dialog leaves it registered, and
        // requestNetwork throws for a registered callback, so it is dropped first.
        unregisterNetCallback();
        NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        connectivityManager.requestNetwork(networkRequest, networkCallback);
    }

    /**
     * The text is content1, then content2 as a link, then "、", then content4 as a link, then
     * content3. Each link's span runs from the length before its append to the length after it.
     * For example, with a 10-character content1 and a 6-character content2, the privacy link
     * covers 10 to 16. Both links use hint_color and open IntroductionActivity, with "privacy" or
     * "user" as the type.
     */
    private SpannableStringBuilder buildPrivacyText() {
        SpannableStringBuilder dialogText = new SpannableStringBuilder();
        dialogText.append(getString(R.string.content1));
        SpannableString privacyLink = new SpannableString(getString(R.string.content2));
        final int linkStart = dialogText.length();
        dialogText.append(privacyLink);
        dialogText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ConnectionActivity.this, IntroductionActivity.class);
                intent.putExtra("type", "privacy");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.hint_color));
            }
        }, linkStart, dialogText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        dialogText.append("、");
        SpannableString userLink = new SpannableString(getString(R.string.content4));
        final int userStart = dialogText.length();
        dialogText.append(userLink);
        dialogText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ConnectionActivity.this, IntroductionActivity.class);
                intent.putExtra("type", "user");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.hint_color));
            }
        }, userStart, dialogText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        dialogText.append(getString(R.string.content3));
        return dialogText;
    }

    /**
     * The dialog gets a list with one placeholder item made of two empty strings and 0.
     */
    private void showDeviceList() {
        CopyFileItem defaultItem = new CopyFileItem("", "", 0);
        ArrayList<CopyFileItem> deviceItems = new ArrayList<>();
        deviceItems.add(defaultItem);
        deviceDialog.setItems(deviceItems);
    }

    /**
     * The show call is posted to the UI thread, so this method can be called from any thread.
     */
    private void showDeviceDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceDialog.show();
            }
        });
    }

    // Binds the whole process to the given network when it is a Wi-Fi network, so camera traffic is
    // routed over it.
    private boolean bindWifiProcess(Network network) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean bound = false;
        // Every network is scanned to check that the passed network's legacy type is TYPE_WIFI
        // before it is bound.
        Network[] networks = connectivityManager.getAllNetworks();
        for (Network candidate : networks) {
            NetworkInfo info = connectivityManager.getNetworkInfo(candidate);
            if (candidate.equals(network) && info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                // Only the passed network is bound. If it is not a listed Wi-Fi network, nothing
                // is bound and false is returned.
                bound = connectivityManager.bindProcessToNetwork(network);
                break;
            }
        }
        Log.d(logTag, "bind network success?  " + bound);
        return bound;
    }

    /**
     * Passing null removes the process binding, so traffic follows the default network again.
     */
    private void unbindProcess() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.bindProcessToNetwork(null);
    }

    /**
     * Each AppConfig flag below records only whether its key exists, whatever the value.
     * hasRemoteDevice also needs the value "1". For example, {"1002":"0","9950":"1"} gives
     * displayPhotoMode true, displayCopyFunction true and hasRemoteDevice true, and the other
     * flags false. If the query throws, no flag is assigned and the previous values stay. The
     * photo and copy flags are also saved in ConfigManager.
     */
    private void fetchCameraParams() {
        try {
            Map paramsMap = SettingsStore.queryDeviceParams();
            Log.e(logTag, Arrays.toString(paramsMap.entrySet().toArray()));
            AppConfig.displayPhotoMode = paramsMap.containsKey("1002");
            AppConfig.displayCopyFunction = paramsMap.containsKey("9950");
            AppConfig.hasParam3010 = paramsMap.containsKey("3010");
            AppConfig.dualStorage = paramsMap.containsKey("9946");
            AppConfig.hasParam3017 = paramsMap.containsKey("3017");
            hasRemoteDevice = Objects.equals(paramsMap.get("9950"), "1");
            ConfigManager.getInstance().putBoolean("display_photo_mode", AppConfig.displayPhotoMode);
            ConfigManager.getInstance().putBoolean("display_copy_funtion", AppConfig.displayCopyFunction);
        } catch (Exception e) {
            Log.e(logTag, "异常" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The dialog work is posted to the UI thread, so this method can be called from any thread.
     * Hiding it always clears the flag and calls dismiss, even when the dialog is not showing. Any
     * exception is printed instead of thrown.
     */
    public void showProgress(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (show) {
                        if (!progressShowing) {
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            progressShowing = true;
                        }
                    } else {
                        progressShowing = false;
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onConfirm() {
        Log.e(logTag, "拷贝完成");
        enterMainActivity();
    }

    @Override
    public void onConnected() {
        Log.e(logTag, "wifiConnectedListener");
        checkPrivacyAndProceed("wifi");
    }

    // Exits only when back is pressed twice within two seconds.
    @Override
    public void onBackPressed() {
        if (backPressPending) {
            toast.show(MyApp.getAppContext(), Toast.LENGTH_SHORT, R.string.toast_exit_app);
            lastBackPressTime = System.currentTimeMillis();
            backPressPending = false;
        } else {
            long currentTime = System.currentTimeMillis();
            // For example, with a first press at 0 ms, a press at 1500 ms exits, while a press at
            // 3000 ms shows the toast again and restarts the window.
            if (currentTime - lastBackPressTime < 2000) {
                System.exit(0);
            } else {
                toast.show(MyApp.getAppContext(), Toast.LENGTH_SHORT, R.string.toast_exit_app);
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The recorder and photo buttons only show an introduction toast. The file tab and the
        // local item both open local files with "connect" set to "0".
        switch (view.getId()) {
            case R.id.rg_recoder2:
                toast.show(MyApp.getAppContext(), Toast.LENGTH_SHORT, R.string.toast_introduce);
                break;
            case R.id.rg_photo2:
                toast.show(MyApp.getAppContext(), Toast.LENGTH_SHORT, R.string.toast_introduce);
                break;
            case R.id.rg_file2:
            case R.id.set_local:
                openLocalFiles();
                break;
            case R.id.set_help:
                // For example, with a click accepted at 1000 ms, a click at 2500 ms is ignored,
                // and the next click after 3000 ms opens help.
                long currentClickTime = System.currentTimeMillis();
                if (currentClickTime - lastHelpClickTime > 2000) {
                    lastHelpClickTime = currentClickTime;
                    openHelpPage();
                }
                break;
            case R.id.rg_setting2:
                // The drawer opens even though it is locked closed, and a toast shows the app
                // version.
                drawerLayout.openDrawer(drawerContent);
                try {
                    String versionInfo = getString(R.string.set_app_version) + "：LuckyCam (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + ")";
                    toast.show(MyApp.getAppContext(), Toast.LENGTH_SHORT, versionInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.touch:
                // Opens the system Wi-Fi settings. When the user returns, onResume runs the
                // consent check again.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            case R.id.relativeLayout_private:
                Log.e(logTag, "relativeLayout_private");
                Intent privacyIntent = new Intent(ConnectionActivity.this, IntroductionActivity.class);
                privacyIntent.putExtra("type", "privacy");
                startActivity(privacyIntent);
                break;
            case R.id.relativeLayout_user:
                Log.e(logTag, "relativeLayout_user");
                Intent termsIntent = new Intent(ConnectionActivity.this, IntroductionActivity.class);
                termsIntent.putExtra("type", "user");
                startActivity(termsIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EdgeToEdge.enable is called before super.onCreate. Passing false to both appearance
        // calls gives light icons on the status and navigation bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(false);
        windowInsetsController.setAppearanceLightNavigationBars(false);

        // This goes through the overridden setContentView, which installs the insets padding.
        setContentView(R.layout.activity_connetcion);
        initViews();
        // Receiver is a shared instance, and setListener points it at this activity, so
        // onConnected reaches the newest screen.
        wifiReceiver = Receiver.getInstance();
        wifiReceiver.setListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is registered for connectivity changes and unregistered in onDestroy. It
        // calls onConnected, which runs the consent check.
        registerReceiver(wifiReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (drawerLayout != null && drawerContent != null) {
            drawerLayout.closeDrawer(drawerContent);
        }
        // The network callback is dropped here too, in case the main screen was never entered.
        // With it the attempt ends, so the flag is cleared for the next instance.
        unregisterNetCallback();
        connecting = false;
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    protected void onPause() {
        // Both dialogs and the drawer are closed whenever the screen leaves the foreground.
        // onResume shows the consent dialog again if consent is still missing.
        super.onPause();
        Log.e(logTag, "onPause");
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if (deviceDialog != null && deviceDialog.isShowing()) {
            deviceDialog.dismiss();
        }
        if (drawerLayout != null && drawerContent != null) {
            drawerLayout.closeDrawer(drawerContent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(logTag, "onResume,MyApp.isExit:" + MyApp.exitRequested);
        // The photo button follows displayPhotoMode, which fetchCameraParams sets. Before any
        // successful connection, the flag keeps its AppConfig value.
        if (AppConfig.displayPhotoMode) {
            photoButton.setVisibility(View.VISIBLE);
        } else {
            photoButton.setVisibility(View.GONE);
        }
        // When MyApp.exitRequested is set, it is cleared and the process is ended instead of
        // checking consent.
        if (MyApp.exitRequested) {
            MyApp.exitRequested = false;
            finish();
            Process.killProcess(Process.myPid());
        } else {
            checkPrivacyAndProceed("onResume");
        }
    }
}
