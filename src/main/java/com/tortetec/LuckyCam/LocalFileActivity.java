/*
 * Shows the phone's saved camera photos or videos as a list, lets the user open one, pick several
 * or all of them and delete them, and leads to the camera's file list when a connection exists.
 * Each tab change goes through applyTabColors, which calls loadFiles to rescan photoDir or
 * videoDir into localFiles, the list shared with FileListAdapter. Deletion runs XFileUtil.delete
 * on a worker thread with the paths kept in deletePaths. A later "delete" message, posted by
 * onActivityResult or arriving through the handler, then refreshes media, rescans and leaves
 * select mode. The "connect" intent extra decides whether the camera event handler is installed
 * and where back and the phone button lead.
 */
package com.tortetec.LuckyCam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelveren.android.androidfit.XFileUtil;
import com.tortetec.base.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.FileItem;
import unnamed.FileListAdapter;
import com.permissionx.guolindev.PermissionX;
import com.tortetec.util.PermissionUtil;
import unnamed.ConfigManager;
import de.greenrobot.event.EventBus;
import unnamed.NvtKitFacade;
import unnamed.ToastHelper;
import unnamed.AppConfig;
import unnamed.FileUtil;

/**
 * Acts as the one click and check listener for its own views, so onClick and onCheckedChanged
 * dispatch on the view id.
 */
public class LocalFileActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView backButton;
    private ImageView exitSelectButton;
    private ImageView chooseButton;
    private ImageView downloadAllButton;
    private ImageView deleteAllButton;
    private ImageView changePhoneButton;//手机图标
    private TextView deleteAllText;
    private ListView fileList;
    private TextView titleText;
    private TextView pathText;
    /**
     * Value of the "connect" intent extra. "0" marks no-connection mode: the camera handler is not
     * installed, the phone button does nothing and back only finishes. The Wi-Fi receiver also
     * sets it to "0" on disconnect.
     */
    private String connectState;
    private CheckBox selectAllCheckBox;
    private ToastHelper messageHelper;
    /**
     * Three-second timer started in onCreate; its onFinish sets quickOpReady, which the phone
     * button checks.
     */
    private CountDownTimer quickOpTimer;
    /**
     * Scratch value that loadFiles reuses for the size of each scanned entry.
     */
    private long fileSize;
    private String[] pendingPaths;   //待删除路径缓存
    /**
     * Filled by the delete worker thread and read again by MessageHandler for
     * AppConfig.refreshMedia, so it must still hold the last deleted paths when the "delete"
     * message arrives.
     */
    private Object[] deletePaths; //当前删除文件路径
    private FileListAdapter fileAdapter;  //本地适配器
    private RelativeLayout photoTabLayout;
    private RelativeLayout movieTabLayout;
    private RelativeLayout deleteBar;
    private RelativeLayout allFilesLayout;
    private final String tag = "LocalFileActivity";
    /**
     * The selection listener replaces this reference with the list the adapter reports. After
     * that, clearing it clears that same list object.
     */
    private List<FileItem> selectedFiles = new ArrayList<>();
    /**
     * Backing list given to FileListAdapter; loadFiles refills it in place with clear then addAll,
     * so the adapter keeps the same reference.
     */
    private ArrayList<FileItem> localFiles=new ArrayList<>();  //文件列表存放
    /**
     * true shows the photo tab and photoDir, false the video tab and videoDir. It starts false, so
     * the first load lists videos.
     */
    private boolean photoMode=false;
    private boolean selectMode = false;
    private boolean quickOpReady = false;
    /**
     * Time of the last phone-button tap that actually opened ListActivity. Starting at 0 lets the
     * first tap pass the 2000 ms gap check.
     */
    private long lastChangeClickTime = 0;

    /*在内部类中持有若一个Activity的引用*/
    MessageHandler handler = new MessageHandler(this);
    /**
     * Dispatches on the text of msg.obj. Text matched against "delete" finishes a deletion, and
     * the codes 6, 3, 7, -1001 and -1002 make the phone button unclickable. Messages come from
     * onActivityResult and, in connected mode, from NvtKitFacade, which setupState gives this
     * handler.
     */
    class MessageHandler extends Handler {
        WeakReference<Activity> activityRef;

        public MessageHandler(Activity activity) { //弱引用，在垃圾回收时候被回收
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be non-null, or toString throws.
            String text = msg.obj.toString();
            Log.e(tag,"本地文件夹界面信息"+text);
            if(AppConfig.contains(text,"delete")) {
                // The cast holds because every assignment to deletePaths creates a String array.
                AppConfig.refreshMedia((String[]) deletePaths, LocalFileActivity.this);
                selectMode = false;
                // Rescans the tab being shown so the deleted files drop out of the list, keeping
                // its colours.
                if (photoMode)//如果是照片
                    applyTabColors(photoMode, Color.parseColor("#272530"), Color.parseColor("#32303d"));
                else //如果是视频
                    applyTabColors(photoMode, Color.parseColor("#32303d"), Color.parseColor("#272530"));
                // Returns to browse mode the way exitSelectMode does, and also clears the
                // adapter's checks, the selectMode flag and the all-files row's clickability.
                selectedFiles.clear();
                fileAdapter.clearChecked();
                fileAdapter.notifyDataSetChanged();
                Log.e(tag, "onActivityResult: 111111111111");
                deleteBar.setVisibility(View.GONE);
                exitSelectButton.setVisibility(View.GONE);
                allFilesLayout.setClickable(true);
                movieTabLayout.setClickable(true);
                photoTabLayout.setClickable(true);
                fileList.setEnabled(true);
                fileAdapter.hideCheckboxes();
                changePhoneButton.setVisibility(View.VISIBLE);
                chooseButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }else if(text.equals(String.valueOf(6))
                    ||text.equals(String.valueOf(3))
                    ||text.equals(String.valueOf(7))
                    ||text.equals(String.valueOf(-1001))
                    ||text.equals(String.valueOf(-1002))){
                // Texts that are neither "delete" nor one of these codes fall through with no
                // effect.
                changePhoneButton.setClickable(false);
            }
        }

    }
    /**
     * EventBus, registered in onCreate, calls this on the main thread for posted strings;
     * "localDelete" rescans the current tab.
     */
    public void onEventMainThread(String msg) {
        if ("localDelete".equals(msg)) {
            if (photoMode)
                applyTabColors(photoMode, Color.parseColor("#272530"), Color.parseColor("#32303d"));
            else
                applyTabColors(photoMode, Color.parseColor("#32303d"), Color.parseColor("#272530"));
        }
    }

    /* 网络状态监听 */
    private BroadcastReceiver wifiReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // 信号强度变化不处理
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // A DISCONNECTED state sets connectState to "0", after which the phone button does
                // nothing and back just finishes the screen.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    connectState = "0";
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ssid = wifiInfo.getSSID();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. initViews creates the views and adapter that the first load in
        // setupState uses. setupState sets messageHelper before checkStoragePermission may show a
        // toast. Listeners are bound last.
        super.onCreate(savedInstanceState);
        Log.e(tag,"onCreate");
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_file_local);
        /*tab适配器根据不同的mode来进行相关的适配*/
        initViews();
        setupState();
        checkStoragePermission();
        startQuickOpTimer();
        checkPendingSync();
        bindClickListeners();

    }
    /**
     * Finds every view and wires fileAdapter to localFiles. The download button and the all-files
     * row stay hidden on this screen.
     */
    private void initViews() {
        selectAllCheckBox = findViewById(R.id.choose_all_delete);
        deleteBar= findViewById(R.id.show_delete_all);
        photoTabLayout= findViewById(R.id.button_photo);
        deleteAllButton = findViewById(R.id.delete_all);
        changePhoneButton = findViewById(R.id.change_phone);
        changePhoneButton.setImageResource(R.mipmap.change_to_phone);
        deleteAllText= findViewById(R.id.tv_delete_all);
        fileList= findViewById(R.id.custom_list);
        fileAdapter = new FileListAdapter(this, localFiles);
        fileList.setAdapter(fileAdapter);
        chooseButton= findViewById(R.id.iv_choose);
        backButton= findViewById(R.id.iv_back);
        exitSelectButton= findViewById(R.id.iv_back2);
        downloadAllButton= findViewById(R.id.dow_all);
        downloadAllButton.setVisibility(View.GONE);//隐藏下载
        titleText= findViewById(R.id.file);
        titleText.setText(R.string.local_file_title);
        pathText = findViewById(R.id.file_local);
        pathText.setText(AppConfig.localPath);
        movieTabLayout= findViewById(R.id.button_movie);
        allFilesLayout=findViewById(R.id.file_all);
        allFilesLayout.setVisibility(View.GONE);
    }
    /*对页面和数据和无线连接进行判断*/
    private void setupState() {
        // The receiver registered here is unregistered in onDestroy.
        IntentFilter filter= new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
        connectState = getIntent().getStringExtra("connect");
        messageHelper= ToastHelper.getInstance();
        /*连接模式和无连接模式*/
        if (!"0".equals(connectState)) {
            // Only connected mode routes camera events to this handler.
            NvtKitFacade.setEventHandler(handler);
        }
        /*将初始化放在主线程*/
        this.setCallback(new BaseActivity.Callback2() {
            @Override
            public void onAction() {
                // The registered callback rescans the current tab with the same colour pair a tab
                // click uses.
                if (photoMode)
                    applyTabColors(photoMode, Color.parseColor("#272530"), Color.parseColor("#32303d"));
                else
                    applyTabColors(photoMode, Color.parseColor("#32303d"), Color.parseColor("#272530"));

            }
        });
        /*根据不同的情况进行不同*/
        if (photoMode)
            applyTabColors(photoMode, Color.parseColor("#272530"), Color.parseColor("#32303d"));
        else
            applyTabColors(photoMode, Color.parseColor("#32303d"), Color.parseColor("#272530"));
    }
    private void startQuickOpTimer() {
        // 3000 ms in total with 1000 ms ticks. Only onFinish matters, so the phone button refuses
        // to switch for the first three seconds after onCreate.
        quickOpTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                quickOpReady = true;
            }
        };
        quickOpTimer.start();
    }
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Tab clicks set photoMode and then rescan. The active tab gets #32303d and the inactive
        // one #272530.
        switch (view.getId()) {
            case R.id.button_movie:
                photoMode=false;
                pathText.setText(AppConfig.localPath);
                applyTabColors(photoMode, Color.parseColor("#32303d"), Color.parseColor("#272530"));
                break;
            case R.id.button_photo:
                photoMode=true;
                applyTabColors(photoMode, Color.parseColor("#272530"), Color.parseColor("#32303d"));
                pathText.setText(AppConfig.localPath);
                break;
            case R.id.iv_back:
                goBackToMain();
                break;
            case R.id.iv_back2:
                exitSelectMode();
                break;
            case R.id.iv_choose:
                // An empty list cannot enter select mode. Otherwise the tabs are made unclickable,
                // so the list cannot be rescanned while items are picked. Back, choose and phone
                // stay hidden until exitSelectMode or a finished delete.
                if (fileAdapter.getCount() == 0) {
                    messageHelper.show(LocalFileActivity.this, Toast.LENGTH_SHORT, getString(R.string.empty_file));
                } else {//文件不为空
                    selectMode = true;
                    deleteBar.setVisibility(View.VISIBLE);
                    exitSelectButton.setVisibility(View.VISIBLE);
                    movieTabLayout.setClickable(false);
                    photoTabLayout.setClickable(false);
                    fileAdapter.showCheckboxes();
                    fileAdapter.clearChecked();
                    changePhoneButton.setVisibility(View.GONE);
                    chooseButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                }
                break;
            case R.id.change_phone:
                 /*需要进行连接判断*/
                Log.e(tag,"当前时间:"+quickOpReady);
                // Works only when connected and at least 2000 ms after the last successful switch;
                // before the timer finishes a toast is shown instead. E.g. a tap 2.5 s after start
                // shows the toast, while a tap at 3.2 s opens ListActivity and finishes this
                // screen.
                if (!"0".equals(connectState)) {
                    long currentTime = System.currentTimeMillis();
                    long interval = currentTime  - lastChangeClickTime;
                    if(interval > 2000){
                        if(quickOpReady){
                            quickOpTimer.cancel();
                            lastChangeClickTime = currentTime;
                            Intent intent = new Intent();
                            intent.setClass(this, ListActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            messageHelper.show(LocalFileActivity.this,Toast.LENGTH_SHORT,R.string.qucik_opera);
                        }
                    }
                }
                break;
            case R.id.delete_all:
                // Select-all counts as a selection of every file of the tab.
                if (selectedFiles.size() == 0 && !selectAllCheckBox.isChecked()) {
                    // Neither a picked item nor the select-all box is set, so there is nothing to
                    // delete.
                    messageHelper.show(this,Toast.LENGTH_SHORT,getString(R.string.add_delete_not));
                } else {
                    // Select-all deletes every entry of localFiles rather than only selectedFiles.
                    if (selectAllCheckBox.isChecked()) {
                        confirmDeleteAll();
                    } else {
                        confirmDeleteSelected();
                    }
                }

                break;
            case R.id.tv_delete_all:
                // Deletes the whole current list without entering select mode, provided the list
                // is not empty.
                if(localFiles.size()==0){
                    messageHelper.show(this,Toast.LENGTH_SHORT,getString(R.string.add_delete_not));
                }else {
                    confirmDeleteAll();
                }
                break;
            default:
                break;
        }
    }


    /*全选或取消全选*/
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only each item's flag is set and the list redrawn; selectedFiles is not touched here,
        // which is why delete_all reads the box state itself.
        if (buttonView.getId() == R.id.choose_all_delete) {
            if (isChecked) {
                for (int i=0;i<localFiles.size();i++) {
                    localFiles.get(i).setChecked(true);
                }
                fileAdapter.notifyDataSetChanged();
            } else {
                for (int i=0;i<localFiles.size();i++){
                    localFiles.get(i).setChecked(false);
                }
                fileAdapter.notifyDataSetChanged();
            }
        }

    }
    /*所有文件夹中的文件都参与删除*/
    private void confirmDeleteAll() {
        // Confirm copies every path of localFiles into deletePaths and deletes them on a worker
        // thread. The list is refreshed later by the "delete" message. Cancel restores the browse
        // UI but leaves selectedFiles and selectMode as they are.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.local_delete_all);
        builder.setTitle(R.string.local_delete_all);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // 在新线程中执行删除操作
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int count= localFiles.size();
                         deletePaths=new String[count];
                        for  (int r=0;r < count;r++)
                            deletePaths[r]=localFiles.get(r).getPath();
                        XFileUtil.delete(LocalFileActivity.this, deletePaths);
                    }
                }).start();

            }

        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteBar.setVisibility(View.GONE);
                exitSelectButton.setVisibility(View.GONE);
                movieTabLayout.setClickable(true);
                photoTabLayout.setClickable(true);
                fileList.setEnabled(true);
                fileAdapter.hideCheckboxes();
                changePhoneButton.setVisibility(View.VISIBLE);
                chooseButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }
        });
        builder.create().show();
    }

    /*删除选中的文件*/
    private void confirmDeleteSelected() {
        // Same flow as confirmDeleteAll, but the paths come from selectedFiles, and cancel also
        // empties the selection and resets selectMode.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.add_delete_local));
        builder.setTitle(getString(R.string.add_delete_local));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // 在新线程中执行删除操作
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        pendingPaths =null;
                        pendingPaths=new String[selectedFiles.size()];
                        deletePaths=new String[selectedFiles.size()];
                        /*获取删除文件的地址（一个或者多个）*/
                        for (int i=0;i<selectedFiles.size();i++){
                            // One path per selected item, in selection order; e.g. two checked
                            // files give a two-element array.
                            deletePaths[i] = selectedFiles.get(i).getPath();

                        }
                        XFileUtil.delete(LocalFileActivity.this, deletePaths);
                    }
                }).start();

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                selectMode = false;
                /*移除所有参与删除的文件*/
                selectedFiles.clear();
                deleteBar.setVisibility(View.GONE);
                exitSelectButton.setVisibility(View.GONE);
                allFilesLayout.setClickable(true);
                movieTabLayout.setClickable(true);
                photoTabLayout.setClickable(true);
                fileList.setEnabled(true);
                fileAdapter.hideCheckboxes();
                changePhoneButton.setVisibility(View.VISIBLE);
                chooseButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }
        });
        builder.create().show();
    }
    /*不同模式下需要不同操作*/
    private void applyTabColors(boolean photos, int movieColor, int photoColor) {
        // Every tab switch and refresh goes through here. The rescan comes first, then the two
        // backgrounds are coloured, while loadFiles itself sets their alpha.
        loadFiles(photos);
        movieTabLayout.setBackgroundColor(movieColor);
        photoTabLayout.setBackgroundColor(photoColor);
    }
    /**
     * Orders names in descending String order, e.g. "B.JPG" before "A.JPG". The comparison is
     * case-sensitive, so lowercase names come ahead of uppercase ones.
     */
    class ReverseNameComparator implements Comparator<FileItem> {

        @Override
        public int compare(FileItem a, FileItem b) {
            return b.getName().compareTo(a.getName());
        }
    }
    /*扫描本地照片或视频目录并刷新列表*/
    private void loadFiles(boolean photos) {
        // Rescans one directory, replaces localFiles, reinstalls the selection and item-click
        // listeners and sets the tab alphas. If list() returns null (missing or unreadable
        // directory), the list ends up empty.
        String pathString;
        if (photos)
            pathString = AppConfig.photoDir;
        else
            pathString = AppConfig.videoDir;
        ArrayList<FileItem> scannedFiles = new ArrayList<>();
        File dir = new File(pathString);
        File[]  dirFiles=dir.listFiles();
        // names[k] and dirFiles[k] are paired by index.
        String[] names = dir.list();//文件夹中存放的文件
        if (names != null) {
            for (int k = 0; k < names.length; k++) {
                // Names containing "hwbk" and hidden names starting with "." are skipped without
                // being touched on disk.
                if (names[k].contains("hwbk"))
                    continue;
                if (names[k].startsWith("."))
                    continue;
                FileItem item = new FileItem();
                item.setPath(dirFiles[k].getAbsolutePath());
                item.setName(names[k]);
                item.setTime("");
                item.setAttr("");
                fileSize = dirFiles[k].length();
                item.setSize("" + fileSize);//获取文件大小
                Log.e(tag,"扫描"+fileSize);
                // Zero-length entries are removed from disk and left out of the list.
                if (fileSize <= 0)
                    FileUtil.deleteDir(dirFiles[k].getPath());
                // A ".tmp" name, in any case, is deleted and never listed; otherwise only entries
                // with positive size are added. E.g. "A.tmp" of 4096 bytes is removed, "B.MP4" of
                // 0 bytes is removed by the check above, and "C.MP4" of 2048 bytes is listed.
                if (names[k].toLowerCase().endsWith(".tmp"))
                    FileUtil.deleteDir(pathString + File.separator + names[k]);
                else if (fileSize > 0) {
                    scannedFiles.add(item);
                }
                // Sorted after each addition, so the final list is in descending name order.
                Collections.sort(scannedFiles, new ReverseNameComparator());
            }
        }
        // Refilled in place so the adapter keeps the same backing list.
        localFiles.clear();
        localFiles.addAll(scannedFiles);
        fileAdapter.updateTypeTimes(localFiles);
        fileAdapter.setSelectionListener(new FileListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(List<FileItem> selectedItems) {
                // A null selection is ignored and the previous list is kept.
                if (selectedItems != null) {
                    LocalFileActivity.this.selectedFiles = selectedItems;
                }
            }
        });
        fileAdapter.notifyDataSetChanged();
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileItem fileItem = (FileItem) fileList.getItemAtPosition(position);
                Log.e(tag, "本地地址:" + AppConfig.videoDir + "/" + fileItem.getName());
                // Names matched against "JPG" open the gallery with a photoDir URL; everything
                // else opens the video player with a videoDir URL, whichever tab is shown.
                if (AppConfig.contains(fileItem.getName(), "JPG")) {
                    Intent photoIntent = new Intent(LocalFileActivity.this, GalleryActivity.class);
                    Bundle photoBundle = new Bundle();
                    photoBundle.putString("name", fileItem.getName());
                    photoBundle.putString("url", AppConfig.photoDir + "/" + fileItem.getName());
                    photoBundle.putString("type", "local");
                    photoBundle.putString("size", fileItem.getSize().toString());
                    photoBundle.putInt("position", position);
                    photoIntent.putExtras(photoBundle);
                    startActivity(photoIntent);
                } else {
                    Intent videoIntent = new Intent(LocalFileActivity.this, VideoActivity.class);
                    Bundle videoBundle = new Bundle();
                    videoBundle.putBoolean("isLive", false);
                    videoBundle.putString("name", fileItem.getName());
                    videoBundle.putString("type", "local");
                    videoBundle.putString("url", AppConfig.videoDir + "/" + fileItem.getName());
                    videoIntent.putExtras(videoBundle);
                    startActivity(videoIntent);
                }
            }
        });
        // The active tab is fully opaque (255) and the other is dimmed to 100.
        if (photos) {
            photoTabLayout.getBackground().setAlpha(255);
            movieTabLayout.getBackground().setAlpha(100);
        } else {
            photoTabLayout.getBackground().setAlpha(100);
            movieTabLayout.getBackground().setAlpha(255);
        }

    }
    /**
     * Deletes everything inside the given directory depth-first, children before their parent, and
     * keeps the argument itself. For a plain file listFiles returns null, so the recursive call on
     * a file child does nothing and the delete after it removes the file. Exceptions from delete
     * are swallowed.
     */
    void deleteRecursive(File fileOrDirectory) {
        File[] files = fileOrDirectory.listFiles();
        if (files != null)
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteRecursive(child);
                    try {
                        child.delete();
                    } catch (Exception e) {

                    }
                } else if (child.exists()) {
                    deleteRecursive(child);
                    try {
                        child.delete();
                    } catch (Exception e) {

                    }
                }
            }

    }
    @Override
    /* 删除请求返回成功后，重新加载数据 */
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*根据请求码和返回码来进行操作*/
        if (resultCode == RESULT_OK && requestCode == 110) {
            // Request code 110 with RESULT_OK becomes the same "delete" message MessageHandler
            // handles, so the refresh runs on the main looper.
            Message message=handler.obtainMessage(1,"delete");
            //调用sendMessage()将Message加入消息队列
            handler.sendMessage(message);
        }
    }

    /**注销广播和事件，清除消息*/
    @Override
    protected void onDestroy() {
            // Undoes what onCreate and setupState registered, and drops pending handler messages
            // so none run after the screen is gone.
            super.onDestroy();
            if (wifiReceiver != null) {
                unregisterReceiver(wifiReceiver);
            }
        // 在 Activity 销毁时移除 handler 中的回调函数
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        EventBus.getDefault().unregister(this);
        }
    /*进行返回来进行操作*/
    @Override
    public void onBackPressed() {
        // The exit-select button is visible only in select mode, so its visibility decides whether
        // back leaves select mode or the screen.
        if (exitSelectButton.getVisibility() == View.VISIBLE) {
            // 退出多选模式
            exitSelectMode();
        } else {
            // 处理返回按钮逻辑
            goBackToMain();
        }
    }
    /*返回到主界面*/
    private void goBackToMain() {
        // In no-connection mode the screen just finishes; otherwise MainActivity is started before
        // finishing.
        if ("0".equals(connectState)) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    /**退出选择模式*/
    private void exitSelectMode(){
        // Restores browse-mode visibility and clickability and empties selectedFiles.
        selectedFiles.clear();
        deleteBar.setVisibility(View.GONE);
        exitSelectButton.setVisibility(View.GONE);
        movieTabLayout.setClickable(true);
        photoTabLayout.setClickable(true);
        fileList.setEnabled(true);
        fileAdapter.hideCheckboxes();
        changePhoneButton.setVisibility(View.VISIBLE);
        chooseButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }
    private void checkStoragePermission() {
         /*申请存储权限*/
        if (!PermissionUtil.hasStoragePermission(LocalFileActivity.this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if(PermissionX.isGranted(LocalFileActivity.this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED))
                    return;
            }
            if (ConfigManager.getInstance().getBoolean("storage_permission")) {
                messageHelper.show(LocalFileActivity.this, Toast.LENGTH_SHORT, R.string.refusePermission);
                return;
            }
            requestStorage(LocalFileActivity.this);
        }
    }
    private void requestStorage(FragmentActivity activity) {
        // The first callback argument is true only when every requested permission was granted.
        // Success clears the refusal flag and rescans the video directory; failure sets the flag
        // so later launches stop asking.
        PermissionX.init(activity).permissions(PermissionUtil.getStoragePermissions()).request((complete, granted, denied) -> {
            if (complete) {
                messageHelper.show(LocalFileActivity.this,Toast.LENGTH_SHORT,getString(R.string.hasPermission));
                ConfigManager.getInstance().putBoolean("storage_permission", false);
                loadFiles(false);
            } else {
                ConfigManager.getInstance().putBoolean("storage_permission", true);
                messageHelper.show(LocalFileActivity.this,Toast.LENGTH_SHORT,getString(R.string.failPermission));
            }
        });
    }
    private void checkPendingSync() {
        // Runs on a worker thread so the camera query does not block the UI. An empty status ends
        // it, status "1" calls switchMode(2), and any exception from that call is ignored.
        new Thread(() -> {
            String productCode = NvtKitFacade.getCardStatus();
            if (TextUtils.isEmpty(productCode)) {
                return;
            }
            if ("1".equals(productCode)) {
                try {
                    NvtKitFacade.switchMode(2);
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
    /**
     * Runs last in onCreate, after initViews has found every view; each listener set here is this
     * activity.
     */
    private void bindClickListeners() {
        /*设置点击事件*/
        selectAllCheckBox.setOnCheckedChangeListener(this);
        deleteAllButton.setOnClickListener(this);
        photoTabLayout.setOnClickListener(this);
        movieTabLayout.setOnClickListener(this);
        changePhoneButton.setOnClickListener(this);
        deleteAllText.setOnClickListener(this);
        chooseButton.setOnClickListener(this);
        exitSelectButton.setOnClickListener(this);
        allFilesLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }



}
