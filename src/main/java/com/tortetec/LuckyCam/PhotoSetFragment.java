/*
 * Shows the camera's live photo-mode preview and lets the user take photos and pick a picture
 * size, while mirroring device status such as free picture count, battery, card state and Wi-Fi
 * strength. On resume with MyApp.page 0 it creates the video view, registers PhotoHandler for
 * device events, and queues waitForPhotoMode on a single-thread executor: that switches the device
 * to mode 0, reads status through checkDeviceStatus, then starts the stream on the UI thread.
 * Capture, resolution changes and free-count refreshes go through that same executor, so they run
 * one at a time, and UI changes are posted back with runOnUiThread. A busy indicator is raised
 * before slow work and cleared by the player's prepared and error listeners or on failure paths.
 * onPause sets the static paused flag, drops pending handler callbacks and releases the video
 * view, so the next resume rebuilds the preview.
 */
package com.tortetec.LuckyCam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XLiveVideoView;
import com.tortetec.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConfig;
import unnamed.CameraOptions;
import de.greenrobot.event.EventBus;
import unnamed.LoadingDialog;
import unnamed.NvtKitFacade;
import unnamed.SettingCommand;
import unnamed.SettingsStore;
import unnamed.ToastHelper;

/**
 * Suppresses the lint check that objects to a fragment with a constructor taking arguments.
 */
@SuppressLint("ValidFragment")
public class PhotoSetFragment extends BaseFragment {
    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must exist next to the Context one.
     */
    public PhotoSetFragment() {
    }

    public static final String TAG = "PhotoSetFragment";

    /**
     * Set in onAttach only when the host implements OnPhotoSetListener, and cleared in onDetach;
     * receives the chosen picture size as a SettingCommand with code 3.
     */
    private OnPhotoSetListener listener;
    /**
     * One worker thread, so the mode switch, status reads, captures and resolution changes run
     * strictly in submission order and never overlap; shut down in onDestroy.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    /**
     * Signal strength in dBm from the last CONNECTED broadcast, used only to pick the Wi-Fi icon.
     */
    private int rssi;
    /**
     * Tapping the preview toggles the controls only while this is false, that is in landscape.
     */
    private boolean portrait = true;
    private Button captureButton;
    private Button captureButtonLand;
    private ImageView wifiIcon;
    private ImageView sdcardIcon;
    private TextView resolutionText;
    private TextView recordTimeText;
    private boolean sdcardReady = true;
    /**
     * Whether the landscape controls are showing; reset to true in onPause.
     */
    private boolean controlsVisible = true;
    /**
     * Written both from the executor thread and from UI-thread runnables.
     */
    private String freePicNum;//自由空间总数
    private ImageView batteryIcon;
    private View rootView;
    private RelativeLayout topLayout;

    private ToastHelper toaster;
    /**
     * Static, so it is shared by every instance; the executor thread reads it in waitForPhotoMode
     * to abandon a mode switch that finishes after onPause.
     */
    private static boolean paused;
    private RelativeLayout videoContainer;
    /**
     * Created in onResume and released and set to null in onPause, so code that may run after
     * onPause checks it for null first.
     */
    private XLiveVideoView videoView = null;
    /**
     * Plays the shutter sound; replaced after each successful capture and released in onDestroy.
     */
    MediaPlayer mediaPlayer;
    /**
     * Built during field initialisation, before the fragment is attached; registered with
     * NvtKitFacade in onResume and emptied of pending callbacks in onPause.
     */
    PhotoHandler messageHandler = new PhotoHandler(getActivity());

    private Context hostContext;
    /**
     * Set by device event "22"; while true, the error listener stops retrying the stream.
     */
    private boolean autoRecordOrdered = false;
    /**
     * Counts stream errors since the last successful prepare; errors 1 to 3 each trigger a retry,
     * and the fourth in a row does not.
     */
    private int errorCount = 0;
    private String cameraStatus;
    /**
     * Raw map from device setting id to value, also published as MyApp.settingsMap.
     */
    private Map deviceStatus;
    private LoadingDialog loadingDialog;
    /**
     * Keeps the given context for runOnUiThread and dialogs; onAttach overwrites it with the
     * attaching activity.
     */
    public PhotoSetFragment(Context context) {
        this.hostContext = context;
    }

    /**
     * Starts MainActivity 2 s after the mode switch, posted on the handler so no thread is blocked
     * meanwhile; onPause drops it, and the next onResume decides again. MyApp.page is set to 1
     * so any later onResume of this fragment takes the redirect branch again.
     */
    private void returnToMain() {
        EventBus.getDefault().post("video");
        NvtKitFacade.setMode(1);
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyApp.page=1;
                Intent intent = new Intent();
                intent.setClass(MyApp.getAppContext(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }, 2000);
    }

    /**
     * Registered in onCreateView and unregistered in onDestroy. Maps RSSI to an icon: -75 gives
     * wifi0, -60 gives wifi2, and -50 or higher gives wifi3.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only CONNECTED broadcasts update the icon; other states leave it unchanged.
            if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                try {
                    // A failure here is swallowed, and wifiManager keeps whatever value it had
                    // before.
                    wifiManager = (WifiManager) ((Activity) context).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                } catch (Exception e) {
                }
                wifiInfo = wifiManager.getConnectionInfo();
                // A null BSSID means the connection info has no access point, so the icon is left
                // as is.
                if ((wifiInfo.getBSSID()) != null) {
                    rssi = wifiInfo.getRssi();
                    if (rssi < -70)
                        wifiIcon.setImageResource(R.mipmap.wifi0);
                    else if (-70 <= rssi & rssi < -50)
                        wifiIcon.setImageResource(R.mipmap.wifi2);
                    else
                        wifiIcon.setImageResource(R.mipmap.wifi3);
                }
            }
        }
    };

    /**
     * A successful prepare ends the retry sequence and hides the busy indicator.
     */
    final IXMediaPlayer.OnPreparedListener preparedListener = new IXMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IXMediaPlayer mp) {
            errorCount = 0;
            setMainBusy(false);
        }
    };


    /**
     * Retries by recreating the player through preparePlayer(true). Once auto-recording has been
     * ordered, it only logs and clears the busy indicator.
     */
    final IXMediaPlayer.OnErrorListener errorListener = new IXMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IXMediaPlayer mp, int what, int extra) {
            Log.e(TAG, "PhotoFragment onError : what = " + what + ", extra = " + extra);
            if (!autoRecordOrdered) {
                errorCount++;
                if (errorCount <= 3) {
                    preparePlayer(true);
                }
            } else {
                Log.e(TAG, "we had recive auto record starting order!");
            }
            setMainBusy(false);
            return true;
        }
    };


    /**
     * Runs on the executor thread and posts each UI change through runOnUiThread. Returns false
     * only when setting 2016 is "1", after starting returnToMain; it returns true otherwise, even
     * when reading the settings throws.
     */
    private boolean checkDeviceStatus() {
        try {
            deviceStatus = NvtKitFacade.getSettingsMap();
            if (deviceStatus != null) {
                MyApp.settingsMap = deviceStatus;
                Log.e(TAG, "3014:" + MyApp.settingsMap.toString());
                // A value of "1" for setting 2016 means the device is not in a state for this
                // screen, so the fragment hands control back to MainActivity and skips the rest.
                if (deviceStatus.get("2016") != null) {
                    if ("1".equals(deviceStatus.get("2016"))) {
                        returnToMain();
                        return false;
                    }
                }
                // Only the entry with key 1002 is used. Its value is looked up in pictureSizeKeys,
                // and the label at the same index in pictureSizes is shown; for example, a value
                // at index 2 shows pictureSizes.get(2). Both lists must stay in the same order.
                for (Map.Entry entry : ((Set<Map.Entry>) deviceStatus.entrySet())) {
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();

                    if ("1002".equals(key)) {//分辨率返回
                        ((Activity) hostContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int index = CameraOptions.pictureSizeKeys.indexOf(value);
                                Log.e(TAG, "index:" + index);
                                // A value missing from pictureSizeKeys (index -1) leaves the
                                // resolution text unchanged.
                                if (-1 != index) {
                                    resolutionText.setText(CameraOptions.pictureSizes.get(index));
                                }

                            }
                        });
                    }
                }
            }
            freePicNum = NvtKitFacade.getFreePictureCount();
            if (freePicNum != null) {
                ((Activity) hostContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordTimeText.setText(freePicNum);
                    }
                });
            }

        } catch (Exception ne) {
            Log.e(TAG, "checkDeviceStatus异常：" + ne.toString());
            ne.printStackTrace();
        }
        // Read outside the try, so the battery icon still refreshes when the settings read above
        // throws. "0" and "1" share an icon, and values outside 0 to 5 leave the icon unchanged.
        final String battery = NvtKitFacade.getBatteryLevel(); // 0 1代表满电，2代表半格电，3代表0格电，4代表1.5格电，5代表充电
        if (battery != null) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (battery) {
                        case "0":
                            batteryIcon.setBackgroundResource(R.mipmap.battery_75);
                            break;
                        case "1":
                            batteryIcon.setBackgroundResource(R.mipmap.battery_75);
                            break;
                        case "2":
                            batteryIcon.setBackgroundResource(R.mipmap.battery_half);
                            break;
                        case "3":
                            batteryIcon.setBackgroundResource(R.mipmap.battery_zero);
                            break;
                        case "4":
                            batteryIcon.setBackgroundResource(R.mipmap.battery_25);
                            break;

                        case "5":
                            batteryIcon.setBackgroundResource(R.mipmap.battery_charging);
                            break;

                    }
                }
            });
        }

        // Status "0" hides the SD card icon
        cameraStatus = NvtKitFacade.getCardStatus();
        ((MainActivity) getActivity()).showCardStatusError(getActivity(), cameraStatus);
        // Any non-null status other than "0" shows the icon; a null status leaves the icon and
        // sdcardReady unchanged.
        if (cameraStatus != null) {
            ((Activity) hostContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (cameraStatus) {
                        case "0":
                            sdcardIcon.setVisibility(View.GONE);
                            sdcardReady = false;
                            break;
                        default:
                            sdcardReady = true;
                            sdcardIcon.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Time of the last accepted tap on the top bar, used to debounce the size menu.
     */
    private long lastMenuClickTime=0;
    /**
     * Re-installed on every resume, so it replaces rather than adds to the earlier listener. Taps
     * within 1500 ms of the last accepted one show a "quick operation" toast: accepted at 10000
     * ms, a tap at 11000 ms (difference 1000) is refused, and one at 11600 ms (difference 1600)
     * opens the menu.
     */
    private void setTopClickListener() {
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    long nowTime = System.currentTimeMillis();
                    long differTime=nowTime - lastMenuClickTime;
                    if (differTime> 1500) {
                        lastMenuClickTime=nowTime;
                        ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(hostContext, R.layout.adapter_item_menu, CameraOptions.pictureSizes);
                        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_title, null);
                        ((TextView) titleView.findViewById(R.id.custom_title)).setText(R.string.set_photo);
                        AlertDialog.Builder builder = new AlertDialog.Builder(hostContext).setCustomTitle(titleView).setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // changeResolution only queues its device work, so the listener
                                // below is notified before the device has applied the size.
                                changeResolution(which);
                                listener.onPhotoCommand(new SettingCommand(3, CameraOptions.pictureSizes.get(which)));
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        toaster.show(MyApp.getAppContext(), 0, R.string.qucik_opera);
                    }
                }catch (Exception  e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds every view the other methods use; it must run before setTopClickListener,
     * setCaptureClickListeners and the orientation callbacks, which dereference these fields.
     */
    private void initViews() {
        wifiIcon = rootView.findViewById(R.id.wifi);
        sdcardIcon = rootView.findViewById(R.id.sdcard);
        captureButton = rootView.findViewById(R.id.button_capture2);
        captureButtonLand = rootView.findViewById(R.id.button_capture2_land);
        resolutionText = rootView.findViewById(R.id.textView_top_resolution2);
        recordTimeText = rootView.findViewById(R.id.textView_top_max_record_time2);
        batteryIcon = rootView.findViewById(R.id.imageView_battery2);
        topLayout = rootView.findViewById(R.id.layout_top2);
        videoContainer = rootView.findViewById(R.id.videoview_container);
        dispatchOrientation();
        //添加点击事件监听
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In portrait a tap on the preview does nothing.
                if (!portrait) {
                    if (controlsVisible) {
                        controlsVisible = false;
                        captureButtonLand.setVisibility(View.GONE);
                        captureButton.setVisibility(View.GONE);
                        topLayout.setVisibility(View.GONE);
                    } else {
                        controlsVisible = true;
                        captureButtonLand.setVisibility(View.VISIBLE);
                        // Showing the controls again brings back only the landscape button; the
                        // portrait button stays hidden.
                        captureButton.setVisibility(View.GONE);
                        topLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

    }

    /**
     * Both buttons share onCaptureClick and therefore share its 1500 ms debounce.
     */
    private void setCaptureClickListeners() {
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaptureClick();
            }
        });
        captureButtonLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaptureClick();
            }
        });
    }

    //判断是不是拍照模式,如果是 刷流
    private void waitForPhotoMode() {
        // Makes up to three attempts at switchMode(0) and sleeps 200 ms only after a reply other
        // than "success". A "success" that arrives while paused counts as a failure and is retried
        // at once without sleeping. If all attempts fail, a toast appears only when the last reply
        // was null, and the busy indicator is cleared either way.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String sta = null;
                    boolean success = false;
                    for (int i = 0; i < 3; i++) {

                        sta = NvtKitFacade.switchMode(0);
                        Log.e(TAG, "拍照模式:" + sta + ",isPause:" + paused + ",i:" + i);
                        if ("success".equals(sta)) {
                            if (!paused) {
                                success = true;
                                break;
                            }
                        } else
                            SystemClock.sleep(200);
                    }
                    if (!success) {
                        if (sta == null) {
                            ((Activity) hostContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toaster.show(MyApp.getAppContext(), Toast.LENGTH_SHORT,R.string.mode_change_fail);
                                }
                            });
                        }
                        setMainBusy(false);
                    } else {
                        // A false result means returnToMain has already been scheduled, so the
                        // stream is not started.
                        if (!checkDeviceStatus()) {
                            setMainBusy(false);
                            return;
                        }
                        ((Activity) hostContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view may have been released by onPause while the executor
                                // was busy.
                                if (videoView != null) {
                                    videoView.setDataSource(AppConfig.photoUrl);
                                    // No recreate here: the view built in onResume already has its
                                    // listeners and just needs the photo URL and a prepare.
                                    preparePlayer(false);
                                }
                                Log.e(TAG, "photo刷流");
                            }
                        });
                    }
                } catch (Exception e) {
                    setMainBusy(false);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the executor thread and blocks on capturePhoto. Only "0" updates the free count and
     * plays the shutter sound. "-7", "-11" and "-12" show the eMMC or card-full toast, and any
     * other status is silent. The busy flag is cleared by the player callbacks after
     * preparePlayer(true), which runs on the UI thread after the reply is shown.
     */
    private void takePhoto() {

        setMainBusy(true);
        ((Activity) hostContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onPause may have released the view before this task ran.
                if (videoView != null)
                    videoView.pause();
            }
        });
        // Blocks the executor thread until the device answers; later queued tasks wait behind it.
        final Map status = SettingsStore.capturePhoto();
        ((Activity) hostContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status != null) {
                    if ("0".equals(status.get("Status"))) {
                        try {
                            freePicNum = (String) status.get("FREEPICNUM");
                            recordTimeText.setText(freePicNum);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.captrue); //重新设置要播放的音频
                        // A player freshly returned by MediaPlayer.create is not playing yet, so
                        // in practice this branch starts the sound.
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();//开始播放
                        } else {
                            mediaPlayer.reset();
                        }
                    } else if (status.get("Status").equals("-7") || status.get("Status").equals("-11") || status.get("Status").equals("-12")) {
                        if (AppConfig.isEmmc)
                            toaster.show(MyApp.getAppContext(), Toast.LENGTH_SHORT,R.string.toast_emmc_full);
                        else {
                            toaster.show(MyApp.getAppContext(), Toast.LENGTH_SHORT,R.string.toast_card_full);
                        }
                    }
                }
                // Runs whatever the reply was, including null, so the paused preview is always
                // restarted after a capture attempt.
                preparePlayer(true);
            }
        });
    }

    /**
     * Shares lastCaptureClickTime with the device's remote-capture event "26", so a button press
     * and a remote trigger within 1500 ms of each other count as one.
     */
    private void onCaptureClick() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastCaptureClickTime > 1500) {
            lastCaptureClickTime = nowTime;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // eMMC storage skips the card check; otherwise the capture happens only for
                    // card status "1" or "3028", and any other status just goes to
                    // showCardStatusError.
                    if (AppConfig.isEmmc)
                        takePhoto();
                    else {

                        cameraStatus = NvtKitFacade.getCardStatus();
                        Log.e(TAG, "3024:" + cameraStatus);
                        ((MainActivity) Objects.requireNonNull(getActivity())).showCardStatusError(getActivity(), cameraStatus);
                        if (cameraStatus != null) {
                            if (cameraStatus.equals("1") || (cameraStatus.equals("3028")))//status等于0为无卡
                                takePhoto();
                        }
                    }
                }
            });
        } else {
            toaster.show(MyApp.getAppContext(), Toast.LENGTH_SHORT,R.string.qucik_opera);
        }
    }

    /**
     * Does nothing while detached; otherwise the host is cast to MainActivity, which owns the
     * progress dialog.
     */
    private void setMainBusy(boolean busy) {
        if (getActivity() == null)
            return;
        ((MainActivity) getActivity()).showProgressDialog(busy);
    }

    /**
     * Does nothing while detached; otherwise MainActivity decides how to switch.
     */
    private void switchToWifi(boolean toWifi) {
        if (getActivity() == null)
            return;
        ((MainActivity) getActivity()).switchToWifi(toWifi);
    }

    /**
     * Time of the last accepted capture, used by onCaptureClick.
     */
    private long lastCaptureClickTime=0;

    public void setCaptureClickable(boolean clickable) {
        if (clickable) {
            captureButton.setClickable(true);
            captureButtonLand.setClickable(true);
        } else {
            captureButton.setClickable(false);
            captureButtonLand.setClickable(false);
        }
    }

    /**
     * Queued on the executor, so it runs after any capture or resolution change already waiting
     * there.
     */
    public void refreshFreePicNum() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String freeCount = NvtKitFacade.getFreePictureCount();
                    if (freeCount != null) {
                        ((Activity) hostContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recordTimeText.setText(freeCount);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The host activity must implement this; onAttach checks for it.
     */
    public interface OnPhotoSetListener {
        /**
         * Handles a command when the user picks a setting
         */
        void onPhotoCommand(SettingCommand command);
    }


    /**
     * The index must be valid for both pictureSizeKeys and pictureSizes. The preview is paused on
     * the calling thread, and then the device work runs on the executor.
     */
    public void changeResolution(final int index) {
        setMainBusy(true);
        videoView.pause();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object command = NvtKitFacade.setPhotoSize(CameraOptions.pictureSizeKeys.get(index));
                    // Labels are updated only when both the size change and the free-count read
                    // return non-null. The 500 ms sleep happens before the labels change and the
                    // stream restarts.
                    if (command != null) {
                        final String freeCount = NvtKitFacade.getFreePictureCount();
                        if (freeCount != null) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            ((Activity) hostContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resolutionText.setText(CameraOptions.pictureSizes.get(index));
                                    recordTimeText.setText(freeCount);
                                    preparePlayer(true);
                                }
                            });
                            return;
                        }
                    }
                    // A null reply restarts the paused stream; its callbacks clear the busy flag.
                    ((Activity) hostContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            preparePlayer(true);
                        }
                    });
                } catch (Exception e) {
                    // An exception clears the busy indicator directly and leaves the preview
                    // paused.
                    setMainBusy(false);
                }
            }
        });
    }


    /**
     * With redo, the player is rebuilt for the photo URL and both listeners are reattached before
     * preparing. Without it, the existing player is only prepared. It does nothing once onPause
     * has released the view.
     */
    public void preparePlayer(boolean redo) {
        if (videoView == null)
            return;
        if (redo) {
            videoView.recreatePlayer(AppConfig.photoUrl, true);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnErrorListener(errorListener);
        }
        Log.e(TAG, "Util.photo_url = " + AppConfig.photoUrl);
        videoView.prepare();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A fragment made through the no-arg constructor has no hostContext until here.
        hostContext = activity;
        try {
            // The exception thrown here is caught just below, so attaching continues and listener
            // stays null.
            if (!(activity instanceof OnPhotoSetListener))
                throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
            listener = (OnPhotoSetListener) activity;
        } catch (Exception e) {
        }

    }

    /**
     * Registers the Wi-Fi receiver with the host activity; onDestroy unregisters it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.e(TAG, " PhotoSetFragment__onCreateView");
        rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        toaster = ToastHelper.getInstance();
        initViews();
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(wifiReceiver, intentFilter);
        return rootView;
    }


    /**
     * Once the executor is shut down it accepts no new tasks, but tasks already queued still run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        if (wifiReceiver != null)
            getActivity().unregisterReceiver(wifiReceiver);
        if (executor != null)
            executor.shutdown();
        Log.e(TAG, "onDestory");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Landscape shows the landscape capture button and the top bar, and passes the change on to
     * the video view.
     */
    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        portrait = false;
        captureButton.setVisibility(View.GONE);
        captureButtonLand.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);
        if (videoView != null)
            videoView.onLandscapeOrientation();

    }

    @Override
    public void onPause() {
        super.onPause();
        // A waitForPhotoMode task still running will now treat a successful switch as failed.
        paused = true;
        controlsVisible = true;
        NvtKitFacade.removeEventHandler();
        if (messageHandler != null) {
            // Removes everything queued on this handler, including the delayed start of
            // MainActivity from returnToMain.
            messageHandler.removeCallbacksAndMessages(null);
        }
        // The view is detached and released rather than paused, so onResume builds a fresh one.
        if (videoView != null) {
            videoView.reset();
            videoContainer.removeView(videoView);
            videoView.release();
            videoView = null;
        }
        Log.e(TAG, "onPause");
    }

    /**
     * Portrait shows the portrait capture button and the top bar, and hides the landscape one.
     */
    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        portrait = true;
        captureButton.setVisibility(View.VISIBLE);
        captureButtonLand.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        if (videoView != null)
            videoView.onPortraitOrientation();
    }

    /**
     * Only MyApp.page 0 starts the stream. Any other value sends the user back to MainActivity.
     * The listeners set below are replaced, not stacked, on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A one-time 300 ms wait on the main thread; clearing the flag means later resumes skip
        // it.
        if (MyApp.isDebug)
        {
            SystemClock.sleep(300);
            MyApp.isDebug=false;
        }
        Log.e(TAG, "photoFragment onResume,  MyApp.page:" + MyApp.page);
        if (MyApp.page==0) {
            NvtKitFacade.setNetworkReady(false);
            loadingDialog = new LoadingDialog(hostContext);
            MyApp.page = 0;
            paused = false;
            NvtKitFacade.setEventHandler(messageHandler);
            setMainBusy(true);
            // A view exists only if onPause has not run since it was made, so this branch runs on
            // the first resume and after every pause.
            if (videoView == null) {
                videoView = new XLiveVideoView(getActivity());
                videoView.setOnPreparedListener(preparedListener);
                videoView.setOnErrorListener(errorListener);
                videoView.setStartOnPrepared(true);
                videoContainer.addView(videoView);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = 0;
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                videoView.setLayoutParams(lp);
                dispatchOrientation();
            }
            //判断是否是拍照模式
            waitForPhotoMode();
            setTopClickListener();
           setCaptureClickListeners();
        } else {
            returnToMain();
        }
    }

    /**
     * Hides the busy indicator so it does not stay up while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        setMainBusy(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Receives device events whose obj is a string, on the looper the handler was built with. The
     * "init fail" test runs separately from the chain below, and in the chain the substring tests
     * come first, so a message matched by "&", "qwer" or "SocketHBModel" never reaches the
     * exact-match branches.
     */
    class PhotoHandler extends Handler {
        WeakReference<Activity> activityRef;

        public PhotoHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Assumes every message carries a non-null obj.
            String info = msg.obj.toString();
            Log.e(TAG, "拍照界面信息" + info);
            if (info.contains("init fail"))
                setMainBusy(false);
            if (AppConfig.contains(info, "&")) {
                String[] parts = info.split("&");
                // The first field is read, but every case, including the default, does nothing.
                switch (parts[0]) {
                    case "1":
                        break;
                    case "2":
                        break;
                    case "3":
                        break;
                    case "5":
                        break;
                    case "6":
                        break;

                    default:
                        break;

                }

            } else if (AppConfig.contains(info, "qwer")) {
                switchToWifi(true);

            } else if (AppConfig.contains(info, "SocketHBModel")) {
                // A heartbeat message containing "on" asks MainActivity to switch to Wi-Fi; one
                // containing "off" only clears the busy indicator.
                if (AppConfig.contains(info, "on"))
                    switchToWifi(true);
                else if (AppConfig.contains(info, "off")) {
                    setMainBusy(false);
                }
            } else if (info.equals(String.valueOf(6))) {
                // Leaves the screen 2.5 s later, without blocking the handler's thread meanwhile.
                // The main-looper handler is not cleared by onPause.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchToWifi(false);
                    }
                }, 2500);
            } else if (info.equals(String.valueOf(-8))) {
                toaster.show(MyApp.getAppContext(), Toast.LENGTH_SHORT, R.string.card_err);
            } else if (info.equals(String.valueOf(-9))) {
                toaster.show(MyApp.getAppContext(), Toast.LENGTH_SHORT, R.string.slow_sdcard);
            } else if (info.equals(String.valueOf(-10))) {
                toaster.show(MyApp.getAppContext(), Toast.LENGTH_SHORT, R.string.slow_battery);
            } else if (info.equals(String.valueOf(7))) {
            } else if (info.equals("22")) {
                // Locks out capture and the size menu before leaving, and stops the error listener
                // from retrying the stream.
                autoRecordOrdered = true;
                captureButton.setClickable(false);
                captureButtonLand.setClickable(false);
                topLayout.setClickable(false);

                returnToMain();
            } else if (info.equals("26")) {
                // A remote capture goes through the same debounce and card check as a button
                // press.
                onCaptureClick();
            } else if (info.equals("9"))
            {
                // Calls the lifecycle method directly to rerun the startup sequence: the page
                // check, a video view if needed, the mode switch and fresh listeners.
                onResume();
            } else if (info.equals("10")) {
                onResume();
            } else if (info.equals(String.valueOf(-1001))) {
            } else if (info.equals(String.valueOf(-1002))) {
                switchToWifi(true);
            } else if (info.equals(String.valueOf(8))) {
                // Rebuilds the stream at once, while the camera options reload on the executor
                // behind any queued work.
                preparePlayer(true);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        new CameraOptions().loadOptions();
                    }
                });

            }

        }
    }


}
