/*
 * Shows a device's live video stream and drives recording, snapshots, resolution, dual-record and
 * song settings through NvtKitFacade and SettingsStore calls. Most device calls run one at a time
 * on the single-thread fixedThreadPool, and view changes are posted back through runOnUiThread.
 * onResume installs MessageHandler for device notifications, builds the XLiveVideoView and queues
 * runResumeTask, which switches mode, refreshes state through refreshDeviceState and prepares the
 * player; onPause detaches the handler and releases the view. Fields such as isRecording, isPause
 * and isPortrait are shared across threads, and after most actions the player's prepared or error
 * callback hides the progress dialog.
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
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelveren.xplayer.IXMediaPlayer;
import com.pelveren.xplayer.XLiveVideoView;
import com.tortetec.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConfig;
import unnamed.CameraOptions;
import unnamed.MediaItem;
import unnamed.MediaItemStore;
import unnamed.NvtKitFacade;
import unnamed.RecordTimeHelper;
import unnamed.SettingsStore;
import unnamed.StateEvent;
import unnamed.ToastHelper;

/**
 * The hosting activity must be a MainActivity, because setProgressVisible, switchToWifi and the
 * card-status checks cast getActivity() to it. It should also implement StateChangeListener so
 * that state events reach it.
 */
@SuppressLint("ValidFragment")
public class VideoFragment extends BaseFragment {
    /**
     * Cast to Activity wherever a worker-thread task posts UI work, so it must stay the hosting
     * activity; onAttach overwrites whatever the constructor stored.
     */
    private Context context;
    private View root;
    /**
     * Set in onAttach when the activity implements StateChangeListener and cleared in onDetach;
     * several call sites skip the event when it is null.
     */
    private StateChangeListener listener;
    /**
     * Exists only between onResume on page 1 and onPause. onPause releases it and sets it to null,
     * so UI tasks queued before a pause check for null first.
     */
    private XLiveVideoView liveVideoView = null;
    public String logTag = "VideoFragment";
    /**
     * A single worker thread, so device requests run strictly in submission order and never
     * overlap; a slow request delays every task queued behind it. onDestroy shuts it down, after
     * which already queued tasks still run but new execute calls are rejected.
     */
    ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Scratch state for loadResolutions: mediaList receives the store's items, and the two option
     * lists collect labels and values before they are copied into the MyApp lists.
     */
    private MediaItem mediaItem = new MediaItem();
    private List<MediaItem> mediaList = new ArrayList<MediaItem>();
    private List<String> optionValues = new ArrayList<String>();
    private List<String> optionLabels = new ArrayList<String>();
    /**
     * Times of the last accepted click in System.currentTimeMillis milliseconds. A click is
     * accepted only when more than its window has passed: 3000 ms for the resolution menu, 2500 ms
     * for snapshots and 1500 ms for the record and dual-record buttons.
     */
    private long resolutionMenuLastClickTime = 0;
    private long photoClickTime = 0;
    private long recordBtnLastClickTime = 0;
    private long dualRecordBtnLastClickTime = 0;

    /**
     * Set true by onPause and false by onResume on page 1. Worker tasks check it before talking to
     * the device, and runResumeTask checks it after its retries so a pause during them stops the
     * refresh.
     */
    private boolean isPause = false;

    /**
     * Chooses which of the paired portrait and landscape controls is shown; set from the
     * configuration in onResume and by the two orientation callbacks.
     */
    private boolean isPortrait = true;

    private ImageView wifiImg;
    private WifiManager wm;
    private WifiInfo wifiInfo;
    private int wifiLevel;
    private TextView maxRecordTime;
    private TextView resolutionText;
    private RelativeLayout titleLayout;
    private Button recordButton;
    private ImageView recordingIcon;
    private Chronometer recordChronometer;
    private Button recordButtonLand;
    private ImageView recordingIconLand;
    private Chronometer recordChronometerLand;
    private Button btnPic;
    /**
     * Registered in onCreateView for network state changes and unregistered in onDestroy. On a
     * connected state with a non-null BSSID it reads the RSSI and swaps the Wi-Fi icon; other
     * states leave the icon as it was, and any exception is only logged.
     */
    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (NetworkInfo.State.CONNECTED.equals(info.getState())) {
                try {
                    wm = (WifiManager) ((Activity) context).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifiInfo = wm.getConnectionInfo();
                    if (wifiInfo.getBSSID() != null) {
                        wifiLevel = wifiInfo.getRssi();
                        // getRssi is in dBm. Below -70 shows wifi0, from -70 up to but not
                        // including -50 shows wifi2, and anything else shows wifi3.
                        if (wifiLevel < -70) {
                            // For example -75 dBm lands here as wifi0, while -60 gives wifi2 and
                            // -45 gives wifi3; this receiver never picks a wifi1 image.
                            wifiImg.setImageResource(R.mipmap.wifi0);
                        } else if (wifiLevel >= -70 & wifiLevel < -50) {
                            wifiImg.setImageResource(R.mipmap.wifi2);
                        } else {
                            wifiImg.setImageResource(R.mipmap.wifi3);
                        }
                    }
                } catch (Exception e) {
                    Log.e(logTag, "wifiRecevier异常" + e.toString());
                }
            }
        }
    };
    private ImageView sdcard;
    private ImageView imageBattery;
    private RelativeLayout videoContainer;
    private int recycle;
    private String batteryState;
    /**
     * The open resolution menu; notifications 8 and 29 dismiss it if it is still showing.
     */
    private AlertDialog dialog;
    /**
     * Latest card status reply, written by updateSdcardIcon and toggleRecording on the worker
     * thread and read by the UI runnable posted after it.
     */
    private String code;
    /**
     * Loop-record name looked up from status key "2003"; ChronoTickListener compares it with the
     * one, two, three, five and ten minute strings to restart the on-screen timer.
     */
    private String time;
    private String maxRecSec;
    /**
     * Written by refreshMaxTime on the worker thread; ChronoTickListener reads it to restart the
     * countdown, so it holds the value of the most recent finished refresh.
     */
    private String maxTime;
    private String pre;
    private IntentFilter mWifiStateFilter;
    private ImageView openSong;
    /**
     * Mirrors the device's song setting; flipped by the song button task, by status key "2007" and
     * by notifications 4 and 5.
     */
    private boolean songOpen = false;
    private ImageView dualRecordButton;
    /**
     * Whether the landscape overlay controls are shown; a tap on the video area flips it and
     * refreshRecordingUi sets it back to true.
     */
    private boolean isShowBtn = true;
    /**
     * True once the device reports a non-empty "3028" value; it gates the dual-record button in
     * the overlay and orientation code, and onPause sets it false.
     */
    private boolean isShowDual = false;
    /**
     * Plays the short start or stop sound. A new player is created for each sound after the
     * previous one is stopped and released, and onDestroy releases the last one.
     */
    private MediaPlayer mediaPlayer;
    private ToastHelper toastHelper;
    /**
     * Counts down the remaining record time into maxRecordTime; started when recording starts, and
     * stopped on stop, on local pause and when the text reaches 00:00:00.
     */
    private RecordTimeHelper recordTimeHelper;
    public RecordingListener mRecordingListener;
    /**
     * Handed to NvtKitFacade.setEventHandler in onResume and detached in onPause. It is built
     * during field initialisation through the no-argument Handler constructor, so it runs messages
     * on the looper of the thread that constructs the fragment.
     */
    MessageHandler messageHandler = new MessageHandler(getActivity());
    /**
     * Last settings map from the device, also published as MyApp.settingsMap; the UI runnable in
     * refreshDeviceStatus reads this field rather than a local copy.
     */
    private Map<String, String> status;
    /**
     * Consecutive player failures since the last successful prepare; errorListener uses it to stop
     * retrying.
     */
    private int errorCount = 0;


    /**
     * context must be the hosting Activity; it is cast to Activity for every runOnUiThread call.
     * onAttach sets it again to the activity it is attached to.
     */
    public VideoFragment(Context context) {
        this.context = context;
    }

    /**
     * The context and the listener come from the activity passed in, so a fragment made through the
     * no-arg constructor gets them too. An activity that does not implement StateChangeListener
     * only logs a stack trace, because the exception is caught right away.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        try {
            if (context instanceof VideoFragment.StateChangeListener) {
                listener = (VideoFragment.StateChangeListener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the framework recreates the fragment; onAttach then sets the context.
     */
    public VideoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before initEvent because the click listeners are attached to the bound
        // fields; the receiver registered here is the one onDestroy unregisters.
        root = inflater.inflate(R.layout.activity_photo, container, false);
        toastHelper = ToastHelper.getInstance();
        recordTimeHelper = new RecordTimeHelper();
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(mWifiStateReceiver, intentFilter);
        bindViews(root);
        initEvent();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both chronometers before the receiver, executor and sound player are torn down.
        showStoppedUi();
        if (mWifiStateReceiver != null) {
            getActivity().unregisterReceiver(mWifiStateReceiver);
        }
        if (fixedThreadPool != null) {
            // Device tasks already queued still run after shutdown, but any later execute call on
            // this executor throws RejectedExecutionException.
            fixedThreadPool.shutdown();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        Log.e(logTag, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, the call sites that check listener for null skip their state events.
        listener = null;
    }

    /**
     * isPortrait is updated before refreshRecordingUi so that the landscape set of record controls
     * is the one made visible, and the player is then told about the new orientation.
     */
    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        isPortrait = false;
        refreshRecordingUi();

        if (liveVideoView != null) {
            liveVideoView.onLandscapeOrientation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set first so that worker tasks already queued skip their device calls and runResumeTask
        // does not refresh after its retries.
        isPause = true;
        isShowDual = false;
        dualRecordButton.setVisibility(View.GONE);
        Log.e(logTag, "onPause:" + isPause);
        recordTimeHelper.stopCountdown();
        // Detaching the handler and clearing its queue keeps device notifications from touching
        // views while paused.
        NvtKitFacade.removeEventHandler();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        setRecordControlsVisibility(View.GONE, View.GONE);
        // The view is reset, removed from the container, released and nulled, so the next onResume
        // on page 1 builds and prepares a fresh one.
        if (liveVideoView != null) {
            liveVideoView.reset();
            videoContainer.removeView(liveVideoView);
            liveVideoView.release();
            liveVideoView = null;
        }
    }

    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        isPortrait = true;
        refreshRecordingUi();
        // After refreshRecordingUi the portrait record button and title bar are forced visible;
        // the snapshot button shows only while recording and the dual-record button only when the
        // device reported a dual-record option.
        recordButton.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        if (isRecording)
            btnPic.setVisibility(View.VISIBLE);
        if (isShowDual)
            dualRecordButton.setVisibility(View.VISIBLE);
        if (liveVideoView != null) {
            liveVideoView.onPortraitOrientation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A one-shot 300 ms sleep on the calling thread while MyApp.isDebug is set; the flag is
        // cleared so later resumes do not wait.
        if (MyApp.isDebug) {
            SystemClock.sleep(300);
            MyApp.isDebug = false;
        }
        Log.e(logTag, "videoFragment onResume,  MyApp.page:" + MyApp.page);

        // Only page 1 does any work; on other pages the player and handler are left untouched.
        if (MyApp.page == 1) {
            setProgressVisible(true);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {  //竖屏
                isPortrait = true;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
                isPortrait = false;
            }

            Log.e(logTag, "竖屏:" + isPortrait);
            // The event handler is installed before isPause is cleared and before the resume task
            // is queued, so notifications arriving during the refresh reach MessageHandler.
            NvtKitFacade.setNetworkReady(false);
            NvtKitFacade.setEventHandler(messageHandler);
            isPause = false;
            // A view survives only if onPause has not run since it was made, so on page 1 this
            // branch runs on the first resume and after every pause.
            if (liveVideoView == null) {
                liveVideoView = new XLiveVideoView(getActivity());
                liveVideoView.setOnPreparedListener(preparedListener);
                liveVideoView.setOnErrorListener(errorListener);
                // With start-on-prepared set, a successful prepare starts playback and
                // preparedListener hides the progress shown at the top of this method.
                liveVideoView.setStartOnPrepared(true);
                videoContainer.addView(liveVideoView);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) liveVideoView.getLayoutParams();
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                // Width fills the container and the view is centred vertically; height starts at 0
                // before dispatchOrientation is called.
                params.height = 0;
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                liveVideoView.setLayoutParams(params);
                dispatchOrientation();
            }

            runResumeTask();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        setProgressVisible(false);
    }


    /**
     * Runs on the worker thread after onResume. Up to three switchMode(1) attempts are made,
     * sleeping 200 ms after each failed one, so three failures cost about 600 ms plus the call
     * times. On success with no pause in between, the device state is refreshed and the player
     * prepared with its existing listeners; a null last reply shows a mode-change toast, and
     * progress is hidden here only when no prepare was started.
     */
    private void runResumeTask() {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;

                try {
                    boolean needRefresh = false;

                    // up to three attempts to query the device mode
                    for (int i = 0; i < 3; i++) {
                        result = NvtKitFacade.switchMode(1);
                        Log.e(logTag, "3001:" + result + ",isPause:" + isPause + ",i:" + i);
                        if ("success".equals(result)) {
                            break;
                        }
                        SystemClock.sleep(200);
                    }

                    // isPause is read again here because onPause may have run during the retries;
                    // a paused fragment skips the refresh even when the mode switch succeeded.
                    if (("success".equals(result) && !isPause)) {
                        refreshDeviceState();
                        NvtKitFacade.setMode(1);
                        if (liveVideoView != null) {
                            liveVideoView.setDataSource(AppConfig.movieUrl);
                            // false keeps the player built in onResume, whose listeners were
                            // attached there; its prepared or error callback hides the progress,
                            // which is why needRefresh skips the hide below.
                            preparePlayer(false);
                            needRefresh = true;
                        }
                    }
                    // Only a null reply gets the toast; a non-null reply other than "success" just
                    // falls through to hiding the progress.
                    if (result == null){
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toastHelper.show(MyApp.getAppContext(), 0, R.string.mode_change_fail);
                            }
                        });
                    }
                    if (!needRefresh){
                        setProgressVisible(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(logTag, "onResumeTask异常" + e.toString());
                }

            }
        });
        Log.e(logTag, "onResumeTask" + isRecording);
    }



    private Map<String, String> extendMap_video;
    //双录
    private String dualRecordKey;
    /**
     * Local view of the device recording state, set by startRecording, stopRecording,
     * pauseRecording, status key "2016" and the notification handlers, from both the UI and worker
     * threads; refreshRecordingUi draws the controls from it.
     */
    private boolean isRecording = false;


    /**
     * Maps the battery reply to an icon on the UI thread: "0" and "1" both show battery_75, "2"
     * half, "3" zero, "4" battery_25 and "5" charging. Any other value or a null reply leaves the
     * icon unchanged, and nothing is asked while paused.
     */
    private void updateBatteryIcon() {
        if (!isPause) {
            batteryState = NvtKitFacade.getBatteryLevel();
            Log.e(logTag, "3019:" + batteryState);
            if (batteryState != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (batteryState) {
                            case "0":
                                imageBattery.setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "1":
                                imageBattery.setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "2":
                                imageBattery.setBackgroundResource(R.mipmap.battery_half);
                                break;
                            case "3":
                                imageBattery.setBackgroundResource(R.mipmap.battery_zero);
                                break;
                            case "4":
                                imageBattery.setBackgroundResource(R.mipmap.battery_25);
                                break;
                            case "5":
                                imageBattery.setBackgroundResource(R.mipmap.battery_charging);
                                break;

                        }
                    }
                });
            }
        }
    }

    /**
     * The card status reply goes to MainActivity.showCardStatusError even when it is null; only a
     * non-null reply changes the icon, hidden for "0" and shown for any other value.
     */
    private void updateSdcardIcon() {
        if (!isPause) {
            code = NvtKitFacade.getCardStatus();
            Log.e(logTag, "3024:" + code);
            ((MainActivity) getActivity()).showCardStatusError(getActivity(), code);
            if (code != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(code)) {
                            sdcard.setVisibility(View.GONE);
                        } else {
                            sdcard.setVisibility(View.VISIBLE);

                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the maximum record time once and uses it twice: while recording it restarts the
     * countdown, and in every case a non-null reply is written to the text view as hh:mm:ss.
     */
    private void updateMaxRecordTime() {
        if (!isPause) {
            maxRecSec = NvtKitFacade.getMaxRecordTime();
            Log.e(logTag, "2009:" + maxRecSec);
            if (isRecording) {
                if (maxRecSec != null) {
                    recordTimeHelper.startCountdown(Long.parseLong(maxRecSec), maxRecordTime);
                }
            }
            if (maxRecSec != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int seconds = Integer.valueOf(maxRecSec);
                            if (seconds < 0) {
                                seconds = 0;
                            }
                            // Negative replies are clamped to 0. For example 3725 seconds gives
                            // 3725/3600 = 1 hour, (3725/60)%60 = 2 minutes and 3725%60 = 5
                            // seconds, shown as 01:02:05.
                            maxRecordTime.setText(String.format("%02d", seconds / 3600) + ":" + String.format("%02d", (seconds / 60) % 60) + ":" + String.format("%02d", seconds % 60));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(logTag, "qryMaxRecSec异常" + e.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs on the worker thread from toggleRecording and either starts or, when already recording,
     * stops. The reply "0" is treated as started, "-7", "-11" and "-12" show the storage-full
     * toast for eMMC or card, and any other or empty reply shows the generic error. In every
     * outcome the player paused at the top is prepared again with a reset URL at the end, and its
     * callbacks hide the progress shown here.
     */
    private void startRecording() {
        setProgressVisible(true);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onPause may have released the view before this task ran.
                if (liveVideoView != null) {
                    liveVideoView.pause();
                }
            }
        });
        if (!isRecording) {
            try {
                String result = SettingsStore.startRecord();
                if (!TextUtils.isEmpty(result)) {
                    if ("-7".equals(result) || "-11".equals(result) || "-12".equals(result)) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppConfig.isEmmc) {
                                    toastHelper.show(MyApp.getAppContext(), 0, R.string.toast_emmc_full);
                                } else {
                                    toastHelper.show(MyApp.getAppContext(), 0, R.string.toast_card_full);

                                }
                            }
                        });
                    } else if ("0".equals(result)) {
                        // Sound, listeners and the recording flag change only inside this UI
                        // runnable, so isRecording can still read false on the worker thread for a
                        // moment after it is posted.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                // A freshly created MediaPlayer is not playing yet, so the start
                                // branch is the one taken.
                                mediaPlayer = MediaPlayer.create(getActivity(), R.raw.recording);
                                if (!mediaPlayer.isPlaying()) {
                                    mediaPlayer.start();
                                } else {
                                    mediaPlayer.reset();
                                }
                                if (mRecordingListener != null)
                                    mRecordingListener.onRecordingChanged(true);
                                if (listener != null)
                                    listener.onStateChanged(new StateEvent(1, true));
                                isRecording = true;
                                // Both chronometers start from zero so either orientation shows
                                // the same elapsed time; refreshRecordingUi then asks the device
                                // for its own recording time, which may move the base.
                                recordChronometer.setBase(SystemClock.elapsedRealtime());
                                recordChronometerLand.setBase(SystemClock.elapsedRealtime());
                                refreshRecordingUi();
                            }
                        });
                        // The countdown starts from the worker thread with the maximum time read
                        // after the record request; a null reply leaves the countdown stopped.
                        String maxSeconds = NvtKitFacade.getMaxRecordTime();
                        if (maxSeconds != null) {
                            recordTimeHelper.startCountdown(Long.parseLong(maxSeconds), maxRecordTime);
                        }

                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toastHelper.show(MyApp.getAppContext(), 0, R.string.error_hint);
                            }
                        });
                    }
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastHelper.show(MyApp.getAppContext(), 0, R.string.error_hint);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "recordStart异常" + e.toString());
            }
        } else {
            stopRecording();
        }
        // Prepared again with a reset URL in every outcome, failures and stops included, because
        // the player was paused above and its callbacks are what hide the progress dialog.
        preparePlayer(true);
    }

    private void initEvent() {
        // In landscape a tap on the video area hides or shows the overlay controls; in portrait
        // taps are ignored. The portrait record button stays invisible in both branches, and the
        // snapshot and dual buttons follow isRecording and isShowDual.
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPortrait) {
                    if (isShowBtn) {
                        isShowBtn = false;
                        recordButton.setVisibility(View.INVISIBLE);
                        recordButtonLand.setVisibility(View.INVISIBLE);
                        titleLayout.setVisibility(View.INVISIBLE);
                        openSong.setVisibility(View.INVISIBLE);
                        if (isRecording)
                            btnPic.setVisibility(View.GONE);
                        if (isShowDual)
                            dualRecordButton.setVisibility(View.GONE);
                    } else {
                        isShowBtn = true;
                        recordButton.setVisibility(View.INVISIBLE);
                        recordButtonLand.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                        openSong.setVisibility(View.VISIBLE);
                        if (isRecording)
                            btnPic.setVisibility(View.VISIBLE);
                        if (isShowDual)
                            dualRecordButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The task reads songOpen on the worker thread and sends par=0 when open and par=1 when
        // closed. The readUrl reply is not checked, so the icon, the type 2 state event and
        // songOpen flip whatever the device answers.
        openSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (songOpen) {
                            NvtKitFacade.readUrl("http://" + AppConfig.getHost() + "/?custom=1&cmd=2007&par=0");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openSong.setImageResource(R.mipmap.close_song);
                                    listener.onStateChanged(new StateEvent(2, "0"));
                                }
                            });
                            songOpen = false;
                        } else {
                            NvtKitFacade.readUrl("http://" + AppConfig.getHost() + "/?custom=1&cmd=2007&par=1");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openSong.setImageResource(R.mipmap.open_song);
                                    listener.onStateChanged(new StateEvent(2, "1"));
                                }
                            });
                            songOpen = true;
                        }
                    }
                });
            }
        });

        // Clicks within 1500 ms of the last accepted one only show a too-fast toast.
        dualRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - dualRecordBtnLastClickTime > 1500) {
                    dualRecordBtnLastClickTime = currentTime;
                    try {
                        setProgressVisible(true);
                        fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                int keySize = CameraOptions.dualRecordKeys.size();
                                int currentIndex;
                                // With no keys nothing is sent and only the progress is hidden.
                                if (keySize != 0) {
                                    // indexOf gives -1 when dualRecordKey is null or not in the
                                    // list. For keys [a, b, c]: current b (1) moves to c (2),
                                    // current c (2) wraps to a (0), and -1 starts at a (0).
                                    currentIndex = CameraOptions.dualRecordKeys.indexOf(dualRecordKey);
                                    // switch to the next dual-record option, wrapping to the first
                                    int nextIndex = (-1 == currentIndex ? 0
                                            : (currentIndex < CameraOptions.dualRecordKeys.size() - 1 ? (currentIndex + 1) : 0));
                                    // dualRecordKey moves only on a non-null reply. On null the key
                                    // stays as it was, and the player is still re-prepared.
                                    String reply = NvtKitFacade.setDualRecord(CameraOptions.dualRecordKeys.get(nextIndex));
                                    if (reply != null) {
                                        dualRecordKey = CameraOptions.dualRecordKeys.get(nextIndex);
                                    }
                                    // Re-prepared with a reset URL whether or not the switch
                                    // succeeded, so the player's callbacks hide the progress.
                                    preparePlayer(true);
                                } else {
                                    setProgressVisible(false);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        setProgressVisible(false);
                        Log.e(logTag, "双录点击异常" + e.toString());
                    }


                } else {
                    toastHelper.show(MyApp.getAppContext(), 0, R.string.qucik_opera);
                }

            }
        });
        // The title bar opens the resolution menu only while not recording; showResolutionMenu
        // checks isRecording again and adds its own 3000 ms window.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRecording) {
                    toastHelper.show(MyApp.getAppContext(), 0, R.string.toast_stop_record);
                } else {
                    showResolutionMenu();
                }
            }
        });

        // A click within 2500 ms of the last accepted one is dropped without any toast.
        btnPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - photoClickTime > 2500) {
                    photoClickTime = currentTime;
                    setProgressVisible(true);
                    fixedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Only the reply "success" shows the captured toast; any other
                                // reply, null included, just hides the progress.
                                String result = NvtKitFacade.startCapture();
                                if ("success".equals(result)) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toastHelper.show(MyApp.getAppContext(), 0, R.string.toast_cut_photo);
                                        }
                                    });
                                }
                                setProgressVisible(false);

                            } catch (Exception e) {
                                setProgressVisible(false);
                                e.printStackTrace();
                                Log.e(logTag, "抓拍点击异常" + e.toString());
                            }
                        }
                    });
                }


            }
        });

        // Both orientation buttons share one toggle, and so share its 1500 ms window.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecording();
            }
        });
        recordButtonLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecording();
            }
        });

    }

    /**
     * Sends the phone's local date, then its time only if the date reply is non-null; both replies
     * are only logged. Calendar.MONTH counts from zero, hence the +1.
     */
    private void syncDeviceTime() {
        if (!isPause) {
            // 设置/同步设备端时间
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            String result3005 = NvtKitFacade.setDateString(String.valueOf(year), String.valueOf(month), String.valueOf(day));
            Log.e(logTag, "3005 result=" + result3005);
            if (result3005 != null) {
                // Fields are not zero-padded, so 9:05:07 is sent as 9:5:7.
                String result3006 = NvtKitFacade.readUrl("http://" + AppConfig.getHost() + "/?custom=1&cmd=3006&str=" + String.valueOf(hour) + ":" + String.valueOf(minute) + ":" + String.valueOf(second));
                Log.e(logTag, "3006 result=" + result3006);
            }
        }
    }

    /**
     * Fetches the settings map on the calling thread and applies it on the UI thread. Key "2016"
     * sets isRecording true for "1" and false for any other value, and an absent key leaves it
     * alone. Each entry is then handled in its own posted runnable; since this outer runnable
     * already runs on the UI thread, Activity.runOnUiThread runs each inner one at once, in map
     * iteration order.
     */
    public void refreshDeviceStatus() {
        if (!isPause) {
            status = NvtKitFacade.getSettingsMap();
            if (status != null) {
                Log.e(logTag, "3014:" + status.toString());
                MyApp.settingsMap = status;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (status.get("2016") != null) {
                            if ("1".equals(status.get("2016"))) {
                                isRecording = true;
                                if (listener != null) {
                                    listener.onStateChanged(new StateEvent(1, true));
                                }
                            } else {
                                isRecording = false;
                                if (listener != null) {
                                    listener.onStateChanged(new StateEvent(1, false));
                                }
                            }
                        }

                        for (Map.Entry<String, String> it : status.entrySet()) {
                            String key = it.getKey();
                            String value = it.getValue();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switch (key) {

                                        // The label whose value equals the reply is shown; if
                                        // several match, the last one wins, and no match leaves
                                        // the text as it was. This relies on loadResolutions
                                        // having filled the parallel MyApp lists.
                                        case "2002":
                                            Log.e(logTag, "2002:" + MyApp.resolutionValues.size() + value);
                                            for (int i = 0; i < MyApp.resolutionValues.size(); i++) {
                                                if (MyApp.resolutionValues.get(i).equals(value)) {
                                                    resolutionText.setText(MyApp.resolutionLabels.get(i));
                                                }
                                            }

                                            break;
                                        // time becomes the loop-record name at the same index as
                                        // the reply in loopRecordKeys; an unknown reply keeps the
                                        // previous name.
                                        case "2003":
                                            if (CameraOptions.loopRecordKeys.contains(value)) {
                                                time = CameraOptions.loopRecordNames.get(CameraOptions.loopRecordKeys.indexOf(value));
                                            }
                                            Log.e(logTag, "循环录像：" + time);

                                            break;
                                        case "2007":

                                            // Only "0" and "1" change the song icon and songOpen;
                                            // other values leave both as they were.
                                            if ("0".equals(value)) {
                                                openSong.setImageResource(R.mipmap.close_song);
                                                songOpen = false;
                                            }
                                            if ("1".equals(value)) {
                                                openSong.setImageResource(R.mipmap.open_song);
                                                songOpen = true;

                                            }

                                            break;

                                        case "3028":

                                            // A non-empty value shows the dual-record button and
                                            // becomes the current key; an empty or absent one
                                            // leaves isShowDual and the button unchanged.
                                            if (!TextUtils.isEmpty(value)) {
                                                isShowDual = true;
                                                dualRecordButton.setVisibility(View.VISIBLE);
                                                dualRecordKey = value;
                                                Log.e(logTag, "3028:" + dualRecordKey);
                                            }


                                            break;

                                        default:
                                            break;
                                    }

                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Queues its own task, so a caller already on the worker thread gets the refresh only after
     * its current task ends. maxTime is written on the worker thread and formatted on the UI
     * thread; a negative value shows 00:00:00 and a non-numeric one is only logged.
     */
    public void refreshMaxTime() {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                maxTime = NvtKitFacade.getMaxRecordTime();
                if (maxTime != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int seconds = Integer.valueOf(maxTime);
                                if (seconds < 0) {
                                    seconds = 0;
                                }

                                maxRecordTime.setText(String.format("%02d", seconds / 3600) + ":" + String.format("%02d", (seconds / 60) % 60) + ":" + String.format("%02d", seconds % 60)
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(logTag, "rushMaxTime异常" + e.toString());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing unless MyApp.page is 1. The worker task optionally rebuilds the resolution
     * lists, then refreshes status, the record controls and the maximum time, while the player is
     * prepared right away on the UI thread without waiting for that task.
     */
    public void resumeVideo(boolean needReloadResolution) {
        if (MyApp.page == 1) {
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (needReloadResolution){
                        loadResolutions();
                    }
                    refreshDeviceStatus();
                    refreshRecordingUi();
                    updateMaxRecordTime();

                }
            });
            preparePlayer(true);
            Log.e(logTag, "videoFragment onResume");
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; it does nothing when the
     * fragment is detached or the view has been released. With needResetVideoUrl the player is
     * rebuilt from AppConfig.movieUrl and the same two listeners are attached again before
     * prepare.
     */
    public void preparePlayer(boolean needResetVideoUrl) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (liveVideoView == null) {
                        return;
                    }
                    if (needResetVideoUrl) {
                        liveVideoView.recreatePlayer(AppConfig.movieUrl, true);
                        liveVideoView.setOnPreparedListener(preparedListener);
                        liveVideoView.setOnErrorListener(errorListener);
                    }
                    Log.e(logTag, "Util.movie_url = " + AppConfig.movieUrl);
                    liveVideoView.prepare();


                }
            });

        }
    }

    /**
     * A successful prepare ends a retry run by zeroing errorCount and hides the progress shown by
     * whichever action started it.
     */
    final IXMediaPlayer.OnPreparedListener preparedListener = new IXMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IXMediaPlayer mediaPlayer) {
            errorCount = 0;
            setProgressVisible(false);

        }
    };

    final IXMediaPlayer.OnErrorListener errorListener = new IXMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IXMediaPlayer mediaPlayer, int what, int extra) {
            Log.e(logTag, "PhotoFragment onError : what = " + what + ", extra = " + extra);
            // errorCount counts consecutive failures. After the fourth one in a row no retry is
            // scheduled; only a successful prepare resets the count.
            errorCount++;
            // retry up to three times, one second apart
            if (errorCount <= 3) {

                // Each retry uses a new Timer whose thread calls preparePlayer after 1000 ms;
                // preparePlayer then hops to the UI thread and rebuilds the player with a reset
                // URL.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        preparePlayer(true);
                    }
                }, 1000);

            }

            // The progress is hidden even while a retry is pending, and returning true reports the
            // error to the player as handled.
            setProgressVisible(false);
            return true;
        }
    };

    /**
     * Runs on the worker thread. A non-null stop reply stops the countdown, plays the stop sound,
     * clears isRecording, notifies the listener and resets the controls, then rewrites the maximum
     * time; a null reply shows the generic error and leaves the recording state as it was.
     */
    private void stopRecording() {
        try {
            if (NvtKitFacade.stopMovieRecord() != null) {

                recordTimeHelper.stopCountdown();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.lltop);
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.reset();
                        }
                        isRecording = false;
                        if (listener != null) {
                            listener.onStateChanged(new StateEvent(1, false));
                        }
                        Log.e(logTag, "这里调用10" + isRecording);
                        refreshRecordingUi();
                    }
                });

                // Read after the stop reply and formatted as hh:mm:ss like updateMaxRecordTime,
                // with negative values shown as 00:00:00.
                String maxSeconds = NvtKitFacade.getMaxRecordTime();
                if (maxSeconds != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int seconds = Integer.valueOf(maxSeconds);
                                if (seconds < 0) {
                                    seconds = 0;
                                }

                                maxRecordTime.setText(String.format("%02d", seconds / 3600) + ":" + String.format("%02d", (seconds / 60) % 60) + ":" + String.format("%02d", seconds % 60)
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastHelper.show(MyApp.getAppContext(), 0, R.string.error_hint);
                    }
                });
                Log.e(logTag, "这里调用11 result为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "recordStop异常" + e.toString());

        }
    }

    /**
     * Hides and stops both chronometers and their recording icons; any exception, such as one from
     * views not yet bound when onDestroy runs, is only logged.
     */
    public void showStoppedUi() {
        try {
            recordChronometer.setVisibility(View.INVISIBLE);
            recordingIcon.setVisibility(View.INVISIBLE);
            recordChronometerLand.setVisibility(View.INVISIBLE);
            recordingIconLand.setVisibility(View.INVISIBLE);
            recordChronometer.stop();
            recordChronometerLand.stop();

        } catch (Exception e) {
            Log.e(logTag, "showStopUI异常" + e.toString());
        }
    }

    /**
     * Posts one UI update from the current isRecording and isPortrait. Stopped: only this
     * orientation's record button shows, with the start image, and the snapshot button is hidden.
     * Recording: this orientation's chronometer, icon and button show with the stop image, the
     * snapshot button shows, and syncChronometer asks the device for the elapsed time. The title
     * bar and song button always end visible and isShowBtn true, undoing any overlay hide.
     */
    private void refreshRecordingUi() {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(logTag, "isRecording:" + isRecording);
                    if (!isRecording) {
                        btnPic.setVisibility(View.INVISIBLE);
                        showStoppedUi();
                        if (isPortrait) {
                            recordButton.setVisibility(View.VISIBLE);
                            recordButtonLand.setVisibility(View.INVISIBLE);
                            recordButton.setBackgroundResource(R.mipmap.record_start);
                        } else {
                            recordButton.setVisibility(View.INVISIBLE);
                            recordButtonLand.setVisibility(View.VISIBLE);
                            recordButtonLand.setBackgroundResource(R.mipmap.record_start);
                        }
                    } else {
                        if (isPortrait) {
                            setRecordControlsVisibility(View.VISIBLE, View.GONE);
                        } else {
                            setRecordControlsVisibility(View.GONE, View.VISIBLE);
                        }

                        syncChronometer();
                        btnPic.setVisibility(View.VISIBLE);
                        if (isPortrait) {
                            // The visible chronometer takes the other one's base so time counted
                            // before a rotation carries over until syncChronometer's reply, queued
                            // on the worker thread, sets it from the device.
                            recordChronometer.setBase(recordChronometerLand.getBase());
                            recordButton.setBackgroundResource(R.mipmap.record_syop);

                        } else {
                            recordChronometerLand.setBase(recordChronometer.getBase());
                            recordButtonLand.setBackgroundResource(R.mipmap.record_syop);

                        }
                    }
                    titleLayout.setVisibility(View.VISIBLE);
                    openSong.setVisibility(View.VISIBLE);
                    isShowBtn = true;

                }
            });
        } catch (Exception e) {
            Log.e(logTag, "setRecTime异常" + e.toString());
        }

    }

    public void setRecordingListener(RecordingListener recordingListener) {
        this.mRecordingListener = recordingListener;
    }

    /**
     * This fragment calls onRecordingChanged only from startRecording on the reply "0", and always
     * with true.
     */
    public interface RecordingListener {
        void onRecordingChanged(boolean isRecording);
    }

    /**
     * Runs on the worker thread, and index must be valid for MyApp.resolutionValues. A null maximum
     * time disables the title bar, so the menu cannot reopen until a later call succeeds.
     */
    public void applyResolution(int index) {
        try {
            String result = NvtKitFacade.setMovieResolution(MyApp.resolutionValues.get(index));
            Log.e(logTag, "设置:" + result);
            // A non-null reply to the resolution request leads to a maximum-time read; the title
            // bar is made clickable only if that read also succeeds.
            if (result != null) {
                String maxSeconds = NvtKitFacade.getMaxRecordTime();
                if (maxSeconds != null) {
                    titleLayout.setClickable(true);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The label is set only when resolutionLabels reaches index.
                            if (MyApp.resolutionLabels != null && MyApp.resolutionLabels.size() > index) {
                                resolutionText.setText(MyApp.resolutionLabels.get(index));
                            }
                            if (maxSeconds != null) {
                                // Same hh:mm:ss layout as elsewhere; for example 600 seconds shows
                                // as 00:10:00.
                                int seconds = Integer.valueOf(maxSeconds);
                                if (seconds < 0) {
                                    seconds = 0;
                                }
                                maxRecordTime.setText(String.format("%02d", seconds / 3600) + ":" + String.format("%02d", (seconds / 60) % 60) + ":" + String.format("%02d", seconds % 60));
                            }
                            // Called on the UI thread, so preparePlayer's runOnUiThread runs its
                            // body at once; the rebuilt player's callbacks hide the progress.
                            preparePlayer(true);
                        }
                    });
                } else {
                    // No prepare happens in this branch, so the progress is hidden here directly
                    // and the player paused by the menu stays paused.
                    setProgressVisible(false);
                    titleLayout.setClickable(false);
                }
            } else {
                // The paused player is prepared again; its listeners hide progress.
                preparePlayer(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setProgressVisible(false);
            Log.e(logTag, "2009异常" + e.toString());
        }
    }

    /**
     * Each argument sets the chronometer, recording icon and record button of one orientation
     * together; onPause passes GONE for both.
     */
    private void setRecordControlsVisibility(int portVisibility, int landVisibility) {
        recordChronometer.setVisibility(portVisibility);
        recordingIcon.setVisibility(portVisibility);
        recordButton.setVisibility(portVisibility);

        recordChronometerLand.setVisibility(landVisibility);
        recordingIconLand.setVisibility(landVisibility);
        recordButtonLand.setVisibility(landVisibility);
    }

    /**
     * Delegates to MainActivity and does nothing once the fragment is detached.
     */
    private void switchToWifi(boolean toWifi) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).switchToWifi(toWifi);
        }
    }

    /**
     * Called from the UI thread, worker threads and timer threads alike; a detached fragment skips
     * it.
     */
    private void setProgressVisible(boolean isShow) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressDialog(isShow);
        }
    }

    /**
     * Changes only local state: no stop request is sent to the device. While recording it stops
     * the countdown, clears isRecording, notifies the listener and refreshes the controls, and in
     * every case it re-prepares the player so its callbacks hide the progress shown first.
     */
    private void pauseRecording() {
        // 设置停止录像状态
        setProgressVisible(true);
        try {
            if (isRecording) {

                recordTimeHelper.stopCountdown();
                isRecording = false;
                if (listener != null) {
                    listener.onStateChanged(new StateEvent(1, false));
                }
                refreshRecordingUi();
            }
            preparePlayer(true);

        } catch (Exception e) {
            setProgressVisible(false);
            Log.e(logTag, "notifyPauseVideo异常" + e.toString());
        }
    }

    /**
     * Runs on the worker thread. The live-view URLs come first because runResumeTask sets the data
     * source from AppConfig.movieUrl right after, and loadResolutions runs before
     * refreshDeviceStatus so the "2002" lookup finds labels. An exception in any step is logged
     * and skips the steps after it; the result is true either way.
     */
    public boolean refreshDeviceState() {
        try {
            fetchLiveViewUrls(1);   // 直播流URL
            loadResolutions();
            syncDeviceTime();
            refreshDeviceStatus();  // 刷新设备状态信息
            updateBatteryIcon();
            updateSdcardIcon();
            updateMaxRecordTime();
            refreshRecordingUi();
        } catch (Exception e) {
            Log.e(logTag, "getDeviceStatus异常" + e.toString());
            e.printStackTrace();
        }
        return true;
    }

    /**
     * MyApp.resolutionLabels and MyApp.resolutionValues are parallel lists. resolutionLabels.get(i)
     * is the label for resolutionValues.get(i), and both are cleared and refilled together.
     */
    private void loadResolutions() {
        try {
            mediaList.clear();
            optionLabels.clear();
            optionValues.clear();

            MyApp.resolutionLabels.clear();
            MyApp.resolutionValues.clear();
            mediaList = MediaItemStore.getInstance().getItems();

            // Both MyApp lists were just cleared, so an empty store leaves exactly the four fixed
            // labels below, paired with values "0" to "3".
            if (mediaList.size() == 0) {
                // fall back to the default resolution list
                MyApp.resolutionLabels.add("1920*1080 30P");
                MyApp.resolutionLabels.add("1280*720 30P");
                MyApp.resolutionLabels.add("848*480 30P");
                MyApp.resolutionLabels.add("640*480 30P");
                MyApp.resolutionValues.add("0");
                MyApp.resolutionValues.add("1");
                MyApp.resolutionValues.add("2");
                MyApp.resolutionValues.add("3");
            } else {
                Log.e(logTag, "数据----" + mediaList.toString() + mediaList.size());
                for (int i = 0; i < mediaList.size(); i++) {
                    mediaItem = mediaList.get(i);
                    String option;
                    String resName = mediaItem.getName();
                    String fps = mediaItem.getFps();
                    // An empty fps or "-1" gives no suffix. For example name "1280*720" with fps
                    // "60" and a non-empty recommended field gives "1280*720 60P" followed by the
                    // recommended string in brackets.
                    if (!TextUtils.isEmpty(fps) && !"-1".equals(fps)) {
                        option = " " + fps + "P";
                    } else {
                        option = "";
                    }
                    String value = mediaItem.getValue();
                    if (TextUtils.isEmpty(mediaItem.getRecommended())) {
                        optionLabels.add(resName + option);
                    } else {
                        optionLabels.add(resName + option + "(" + getString(R.string.recommended) + ")");
                    }
                    // Each value is added at the same index as its label, which keeps the two
                    // MyApp lists parallel.
                    optionValues.add(value);
                }
                if (MyApp.resolutionLabels.size() == 0) {
                    MyApp.resolutionLabels.addAll(optionLabels);
                }
                if (MyApp.resolutionValues.size() == 0) {
                    MyApp.resolutionValues.addAll(optionValues);
                }
            }
            Log.e(logTag, "引导视频分辨率" + MyApp.resolutionLabels.toString() + "  " + MyApp.resolutionValues.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "getVideoRec异常" + e.toString());
        }
    }

    /**
     * attempt starts at 1, and only an exception retries, after 100 ms, so at most three reads are
     * tried. A null map asks SettingsStore to refresh its links and returns without retrying,
     * leaving the previous URLs in AppConfig. If either key is absent, toString throws and the
     * read counts as a failed attempt.
     */
    private void fetchLiveViewUrls(int attempt) {
        if (attempt > 3) {
            return;
        }
        try {
            Map<String, String> linksDict = SettingsStore.getLiveViewLinks();
            if (linksDict != null) {
                AppConfig.movieUrl = linksDict.get("MovieLiveViewLink").toString();
                AppConfig.photoUrl = linksDict.get("PhotoLiveViewLink").toString();

                Log.e(logTag, "Util.movie_url:" + AppConfig.movieUrl + ",Util.photo_url:" + AppConfig.photoUrl);
            } else {
                SettingsStore.refreshLiveViewLinks();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "2019异常:" + e.toString());
            SystemClock.sleep(100);
            fetchLiveViewUrls(attempt + 1);
        }
    }

    /**
     * Debounced to one accepted tap per 1500 ms. On eMMC storage the card check is skipped;
     * otherwise the card status must be "1" or "3028" to reach startRecording, which picks start
     * or stop from isRecording. Any other or null status returns after
     * MainActivity.showCardStatusError has been given the code.
     */
    private void toggleRecording() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - recordBtnLastClickTime > 1500) {
            recordBtnLastClickTime = currentTime;
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.isEmmc) {
                        startRecording();
                    } else {
                        code = NvtKitFacade.getCardStatus();
                        Log.e(logTag, "3024:" + code);
                        ((MainActivity) getActivity()).showCardStatusError(getActivity(), code);
                        if (code == null || !(code.equals("1") || code.equals("3028"))) {
                            return;
                        } else {
                            startRecording();
                        }
                    }
                }
            });

        } else {
            toastHelper.show(MyApp.getAppContext(), 0, R.string.qucik_opera);
        }
    }

    /**
     * Fills every view field used by the rest of the fragment from the inflated layout; the tick
     * listener set on each chronometer drives the countdown and loop-timer checks.
     */
    private void bindViews(View root) {

        wifiImg = root.findViewById(R.id.wifi);
        recordingIcon = root.findViewById(R.id.image_onRecord);
        recordingIconLand = root.findViewById(R.id.image_onRecord_land);
        resolutionText = root.findViewById(R.id.textView_top_resolution);
        maxRecordTime = root.findViewById(R.id.textView_top_max_record_time);
        imageBattery = root.findViewById(R.id.imageView_battery);
        mWifiStateFilter = new IntentFilter();
        mWifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        openSong = root.findViewById(R.id.open_song);
        dualRecordButton = root.findViewById(R.id.iv_change_double);
        titleLayout = root.findViewById(R.id.layout_top);
        // Button in portrait orientation
        recordButton = root.findViewById(R.id.button_record);
        // Button in landscape orientation
        recordButtonLand = root.findViewById(R.id.button_record_land);
        recordChronometer = root.findViewById(R.id.timer);
        recordChronometer.setOnChronometerTickListener(new ChronoTickListener());
        recordChronometerLand = root.findViewById(R.id.timer_land);
        recordChronometerLand.setOnChronometerTickListener(new ChronoTickListener());
        btnPic = root.findViewById(R.id.iv_recording_photo);
        sdcard = root.findViewById(R.id.sdcard);
        videoContainer = root.findViewById(R.id.videoview_container);
    }

    /**
     * Runs on each tick of a started chronometer. When the countdown text reads 00:00:00 the
     * countdown is stopped, a fresh maximum time is queued, and while recording the countdown
     * restarts from a positive maxTime of an earlier refresh. It then restarts the visible
     * chronometer whenever its elapsed seconds pass the loop length named by time, and asks the
     * device for its own time.
     */
    public class ChronoTickListener implements Chronometer.OnChronometerTickListener {
        @Override
        public void onChronometerTick(Chronometer ch) {
            try {
                if (maxRecordTime.getText().toString().contains("00:00:00")) {
                    recordTimeHelper.stopCountdown();
                    fixedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // refreshMaxTime queues another task itself, so the new value arrives
                            // after this one and the check below still sees the previous maxTime.
                            refreshMaxTime();
                        }
                    });
                    if (isRecording && maxTime != null) {
                        Log.e(logTag, "maxTime:" + maxTime);
                        if (Long.parseLong(maxTime) > 0) {
                            recordTimeHelper.startCountdown(Long.parseLong(maxTime), maxRecordTime);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "onChronometerTick异常" + e.toString());
            }

            // Only the chronometer of the current orientation is checked and reset.
            Chronometer mchronometer = isPortrait ? recordChronometer : recordChronometerLand;

            // restart the timer each time a loop-recording segment ends
            Log.e(logTag, "Chronometer：" + ((SystemClock.elapsedRealtime() - mchronometer.getBase()) / 1000) + ",CyclicTime:" + time);
            // For example with time equal to the three-minute string, a chronometer at 181 s
            // elapsed (181 > 180) goes back to zero and is then synced; at exactly 180 s it is
            // left alone.
            if (getString(R.string.th_min).equals(time)) {
                if ((SystemClock.elapsedRealtime() - mchronometer.getBase()) / 1000 > 180) {
                    mchronometer.setBase(SystemClock.elapsedRealtime());
                    syncChronometer();
                }
            }

            if (getString(R.string.five_min).equals(time)) {
                if ((SystemClock.elapsedRealtime() - mchronometer.getBase()) / 1000 > 300) {
                    mchronometer.setBase(SystemClock.elapsedRealtime());
                    syncChronometer();
                }
            }
            if (getString(R.string.ten_min).equals(time)) {
                if ((SystemClock.elapsedRealtime() - mchronometer.getBase()) / 1000 > 600) {
                    mchronometer.setBase(SystemClock.elapsedRealtime());
                    syncChronometer();
                }
            }

            if (getString(R.string.one_min).equals(time)) {
                if ((SystemClock.elapsedRealtime() - mchronometer.getBase()) / 1000 > 60) {
                    mchronometer.setBase(SystemClock.elapsedRealtime());
                    syncChronometer();
                }
            }
            if (getString(R.string.two_min).equals(time)) {
                if ((SystemClock.elapsedRealtime() - mchronometer.getBase()) / 1000 > 120) {
                    mchronometer.setBase(SystemClock.elapsedRealtime());
                    syncChronometer();
                }
            }
        }
    }

    /**
     * Used for notification 27. The base is set to now, so the computed minute prefix is 0 and the
     * format becomes "00:%s", which the Chronometer fills with its elapsed time, for example
     * 00:00:05 after five seconds.
     */
    public void startChronometer() {
        Chronometer mChronometer = isPortrait ? recordChronometer : recordChronometerLand;
        // 计时器归零
        mChronometer.setBase(SystemClock.elapsedRealtime());
        // 开始计时
        // 使用Chronometer的format属性，实现时分秒显示
        mChronometer.setFormat("0" + String.valueOf((int) ((SystemClock.elapsedRealtime()
                - mChronometer.getBase()) / 1000 / 60)) + ":%s");
        mChronometer.start();
    }

    /**
     * Only the submission is guarded by isPause and the try; the device read runs later on the
     * worker thread, and its result is applied on the UI thread to the chronometer of whichever
     * orientation is current at that moment.
     */
    public void syncChronometer() {
        try {
            if (!isPause) {
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        String result = NvtKitFacade.getRecordingTime();
                        Log.e(logTag, "2016:" + result);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Chronometer mChronometer = isPortrait ? recordChronometer : recordChronometerLand;

                                // An empty or null reply keeps the current base. Only the hour
                                // prefix is renewed before starting.
                                if (TextUtils.isEmpty(result)) {
                                    // The prefix is "0" plus the whole hours elapsed at this
                                    // moment. At 125 s elapsed it is "00:".
                                    mChronometer.setFormat("0" + String.valueOf((int) ((SystemClock.elapsedRealtime()
                                            - mChronometer.getBase()) / 1000 / 60 / 60)) + ":%s");

                                    mChronometer.start();
                                } else {
                                    // the device reports elapsed recording seconds
                                    mChronometer.setBase(SystemClock.elapsedRealtime() - (Integer.valueOf(result) * 1000));
                                    // For a reply of 90 the base sits 90 s in the past, the hour
                                    // prefix is "00:", and the display reads 00:01:30.
                                    mChronometer.setFormat("0" + String.valueOf((int) ((SystemClock.elapsedRealtime()
                                            - mChronometer.getBase()) / 1000 / 60 / 60)) + ":%s");

                                    mChronometer.start();
                                }
                            }
                        });
                    }
                });


            }
        } catch (Exception e) {
            Log.e(logTag, "拍照异常" + e.toString());
        }
    }

    /**
     * Opens only while not recording and more than 3000 ms after the last opening; otherwise a
     * toast is shown. The list shows MyApp.resolutionLabels, and the dialog is kept in the dialog
     * field so notifications 8 and 29 can dismiss it.
     */
    private void showResolutionMenu() {
        if (!isRecording) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - resolutionMenuLastClickTime > 3000) {
                resolutionMenuLastClickTime = currentTime;
                try {
                    ArrayAdapter adapter = new ArrayAdapter(
                            context,
                            R.layout.adapter_item_menu,
                            MyApp.resolutionLabels);

                    View layout = LayoutInflater.from(getActivity()).inflate(
                            R.layout.dialog_title, null);
                    TextView customTitle = layout
                            .findViewById(R.id.custom_title);
                    customTitle.setText(R.string.set_reslution);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCustomTitle(layout).setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {

                            // isRecording is checked again on selection because recording may have
                            // started while the menu was open. The player is paused before
                            // applyResolution runs on the worker thread, whose branches re-prepare
                            // it or hide the progress.
                            if (isRecording){
                                toastHelper.show(MyApp.getAppContext(), 0, R.string.toast_stop_record);
                            }else {
                                setProgressVisible(true);
                                liveVideoView.pause();
                                fixedThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        applyResolution(which);
                                    }
                                });
                                // position ends at the last index whose value equals
                                // resolutionValues[which]. With unique values it equals which.
                                String value = MyApp.resolutionValues.get(which);
                                int position = 0;
                                for (int i = 0; i < MyApp.resolutionValues.size(); i++) {
                                    if (MyApp.resolutionValues.get(i).equals(value)) {
                                        position = i;
                                    }
                                }

                                // Reported right away on the UI thread, before applyResolution has
                                // its reply, so the label is sent even if the device rejects the
                                // change.
                                listener.onStateChanged(new StateEvent(2, MyApp.resolutionLabels.get(position)));
                            }

                            // The dialog closes for both outcomes.
                            dialog.dismiss();
                        }
                    });

                    dialog = builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(this.logTag, "2002异常：" + e.toString());

                }
            } else {
                toastHelper.show(MyApp.getAppContext(), 0, R.string.qucik_opera);
            }

        } else {
            toastHelper.show(MyApp.getAppContext(), 0, R.string.toast_stop_record);
        }
    }

    /**
     * Enables or disables both record buttons together.
     */
    public void setRecordButtonsClickable(boolean isRec) {
        if (isRec) {
            recordButton.setClickable(true);
            recordButtonLand.setClickable(true);
        } else {
            recordButton.setClickable(false);
            recordButtonLand.setClickable(false);
        }

    }

    /**
     * Type codes sent by this fragment: 1 with the recording flag, 2 with a song state "0"/"1" or
     * a resolution label, and 4 with the recording flag after notification 8 or 29.
     */
    public interface StateChangeListener {

        void onStateChanged(StateEvent stateEvent);
    }

    /** Posted 2500 ms after notification codes 3, 6 and 7. */
    private final Runnable leaveScreen = new Runnable() {
        @Override
        public void run() {
            switchToWifi(false);
        }
    };

    /**
     * Receives device notifications and matches the string form of each message object. Two checks
     * run first and do not end handling: "init fail" hides the progress, and a "&"-separated
     * message whose first field is "5" clicks the record button. Then one branch of the if-else
     * chain handles "SocketHBModel", "qwer" or an exact code; anything else is ignored.
     */
    class MessageHandler extends Handler {

        WeakReference<Activity> mActivityReference;

        public MessageHandler(Activity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be non-null, since its string form is read before any check.
            String info = msg.obj.toString();
            Log.e(logTag, "信息是：" + info);

            if (info.contains("init fail")) {
                setProgressVisible(false);
            }
            if (AppConfig.contains(info, "&")) {
                String[] array = info.split("&");
                switch (array[0]) {
                    case "5":
                        // A programmatic click goes through toggleRecording, so its 1500 ms window
                        // and card check apply as for a tap.
                        recordButton.callOnClick();
                        break;
                }
            }
            if (AppConfig.contains(info, "SocketHBModel")) {
                // "on" is tested before "off", so a message containing both switches to Wi-Fi.
                if (AppConfig.contains(info, "on")) {
                    switchToWifi(true);
                } else if (AppConfig.contains(info, "off")) {
                    setProgressVisible(false);
                }
            } else if (AppConfig.contains(info, "qwer")) {
                switchToWifi(true);
            } else if (info.equals(String.valueOf(1))) {
                // 设置开始录像状态
                setProgressVisible(true);
                // Sends the start request itself; a null reply only hides the progress. On success
                // it selects mode 1, starts the countdown, sets isRecording on this worker thread,
                // notifies the listener on the UI thread and re-prepares the player, whose
                // callbacks hide the progress.
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String result = NvtKitFacade.startMovieRecord();
                            Log.e(logTag, "开始录像2001:" + result);
                            if (result == null) {

                                setProgressVisible(false);
                                return;
                            }
                            NvtKitFacade.setMode(1);
                            String maxRecTime = NvtKitFacade.getMaxRecordTime();
                            if (maxRecTime != null) {
                                recordTimeHelper.startCountdown(Long.parseLong(maxRecTime), maxRecordTime);
                            }
                            isRecording = true;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (listener != null) {
                                        listener.onStateChanged(new StateEvent(1, true));
                                    }
                                }
                            });
                            refreshRecordingUi();
                            preparePlayer(true);
                        } catch (Exception e) {
                            setProgressVisible(false);
                            e.printStackTrace();
                            Log.e(logTag, "通知1异常" + e.toString());
                        }
                    }
                });
            } else if (info.equals(String.valueOf(2))) {
                // 设置暂停录像状态
                setProgressVisible(true);
                // Mirror of code 1 with the stop request: a null reply only hides the progress,
                // otherwise the countdown stops, isRecording is cleared and the player is
                // re-prepared.
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String result = NvtKitFacade.stopMovieRecord();
                            Log.e(logTag, "暂停录像2001:" + result);
                            if (result == null) {

                                setProgressVisible(false);
                                return;
                            }
                            recordTimeHelper.stopCountdown();
                            isRecording = false;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (listener != null) {
                                        listener.onStateChanged(new StateEvent(1, false));
                                    }
                                }
                            });
                            refreshRecordingUi();
                            preparePlayer(true);
                        } catch (Exception e) {
                            setProgressVisible(false);
                            e.printStackTrace();
                            Log.e(logTag, "通知2异常" + e.toString());
                        }
                    }
                });
            } else if (info.equals(String.valueOf(3))) {
                // Leaves the screen 2500 ms later, without blocking the UI thread meanwhile. The
                // main-looper handler is not cleared by onPause. Codes "6" and "7" do the same.
                new Handler(Looper.getMainLooper()).postDelayed(leaveScreen, 2500);
            } else if (info.equals(String.valueOf(4))) {
                // 设置打开音乐
                openSong.setImageResource(R.mipmap.open_song);
                // Codes 4 and 5 change only the local song state and icon; nothing is sent to the
                // device.
                listener.onStateChanged(new StateEvent(2, "1"));
                songOpen = true;
            } else if (info.equals(String.valueOf(5))) {
                // 设置关闭音乐
                openSong.setImageResource(R.mipmap.close_song);
                listener.onStateChanged(new StateEvent(2, "0"));
                songOpen = false;
            } else if (info.equals(String.valueOf(6))) {
                new Handler(Looper.getMainLooper()).postDelayed(leaveScreen, 2500);
            } else if (info.equals(String.valueOf(7))) {
                new Handler(Looper.getMainLooper()).postDelayed(leaveScreen, 2500);
            } else if (info.equals(String.valueOf(8)) || info.equals(String.valueOf(29))) {
                try {
                    // Both codes dismiss the resolution menu and report a type 4 event, but only
                    // code 8 clears a running recording.
                    setProgressVisible(true);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Blocks the handler's looper thread for 800 ms before the recording state is
                    // changed.
                    SystemClock.sleep(800);
                    if (isRecording && info.equals(String.valueOf(8))) {
                        recordTimeHelper.stopCountdown();
                        isRecording = false;
                        refreshRecordingUi();
                    }
                    if (listener != null) {
                        listener.onStateChanged(new StateEvent(4, isRecording));
                    }
                    fixedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Options and the resolution lists are rebuilt before the status map
                            // is read, so the "2002" lookup below runs against the fresh
                            // resolutionValues and resolutionLabels.
                            CameraOptions options = new CameraOptions();
                            options.loadOptions();
                            loadResolutions();
                            refreshMaxTime();
                            Map<String, String> statusMap = NvtKitFacade.getSettingsMap();
                            if (statusMap != null) {

                                Log.e(logTag, "插拔后拉录像界面的状态值2:" + statusMap.toString());
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (statusMap.get("2002") != null) {
                                            String value = statusMap.get("2002");

                                            for (int i = 0; i < MyApp.resolutionValues.size(); i++) {
                                                if (MyApp.resolutionValues.get(i).equals(value)) {
                                                    resolutionText.setText(MyApp.resolutionLabels.get(i));
                                                }
                                            }

                                        }
                                        // Unlike refreshDeviceStatus, an absent "3028" here hides
                                        // the dual-record button and clears isShowDual.
                                        if (statusMap.get("3028") != null) {
                                            isShowDual = true;
                                            dualRecordButton.setVisibility(View.VISIBLE);
                                            dualRecordKey = statusMap.get("3028");
                                            Log.e("录像界面", dualRecordKey);

                                        } else {
                                            isShowDual = false;
                                            dualRecordButton.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                            // Prepared again even when the status map is null, so the player
                            // callbacks hide the progress shown above.
                            preparePlayer(true);
                        }
                    });

                } catch (Exception e) {
                    setProgressVisible(false);
                    e.printStackTrace();
                    Log.e(logTag, "通知8异常" + e.toString());
                }

            } else if (info.equals(String.valueOf(9))) {
                // Refreshes the maximum time and re-prepares the player; the prepare is posted
                // before refreshMaxTime's own queued task runs.
                setProgressVisible(true);
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            refreshMaxTime();
                            preparePlayer(true);

                        } catch (Exception e) {
                            setProgressVisible(false);
                            Log.e(logTag, "通知9异常" + e.toString());
                        }
                    }
                });
            } else if (info.equals(String.valueOf(10))) {
                // 设置停止录像状态
                pauseRecording();
                // The countdown display is forced to zero after the local stop; ChronoTickListener
                // treats this text as its signal to fetch a new maximum time.
                maxRecordTime.setText("00:00:00");
            } else if (info.equals(String.valueOf(-8))) {
                toastHelper.show(MyApp.getAppContext(), 0, R.string.card_err);
                pauseRecording();
            } else if (info.equals(String.valueOf(-12)) || info.equals(String.valueOf(-7)) || info.equals(String.valueOf(-11))) {
                // Same storage-full codes as startRecording's reply, with the eMMC or card toast
                // chosen the same way, followed by a local stop.
                if (AppConfig.isEmmc) {
                    toastHelper.show(MyApp.getAppContext(), 0, R.string.toast_emmc_full);
                } else {
                    toastHelper.show(MyApp.getAppContext(), 0, R.string.toast_card_full);
                }
                pauseRecording();
            } else if (info.equals(String.valueOf(-9))) {
                toastHelper.show(MyApp.getAppContext(), 0, R.string.slow_sdcard);
                pauseRecording();

                // Five seconds after the local stop, a Timer thread re-reads the device status and
                // refreshes the controls; refreshDeviceStatus makes its device call on that timer
                // thread rather than on fixedThreadPool.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        refreshDeviceStatus();
                        refreshRecordingUi(); //刷新按钮与时间的动画显示
                    }
                }, 5000);  //5秒

            } else if (info.equals(String.valueOf(-10))) {
                // 设置电池电量过低状态
                toastHelper.show(MyApp.getAppContext(), 0, R.string.slow_battery);

            } else if (info.equals("27")) {
                // Code 27 restarts the visible chronometer from zero.
                startChronometer();
            } else if (info.equals(String.valueOf(-1001))) {
                // Codes -1001 and -1002 both hand over to switchToWifi(true), as do "qwer" and a
                // SocketHBModel "on" message.
                switchToWifi(true);
            } else if (info.equals(String.valueOf(-1002))) {
                switchToWifi(true);
            }


        }
    }

}
