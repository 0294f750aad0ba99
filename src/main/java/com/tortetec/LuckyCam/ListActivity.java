/*
 * Shows the camera's file list over Wi-Fi and lets the user open, download, copy or delete files.
 * Device calls run on a single-thread executor or on background threads and post their results
 * back with runOnUiThread. loadFileList fetches the listing, filters it by the selected tab and
 * refills fileItems for the adapter. Edit mode exposes an edit bar whose actions work on
 * checkedFiles, which the adapter's selection listener keeps current. Device and network events
 * arrive through MessageHandler, EventBus and the Wi-Fi receiver, which either reload the list or
 * call switchToWifi.
 */
package com.tortetec.LuckyCam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.tortetec.base.BaseActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.CopyFileItem;
import unnamed.DownloadInfo;
import unnamed.DownloadListAdapter;
import unnamed.FileEntry;
import unnamed.FileItem;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.PermissionX;
import com.tortetec.util.PermissionUtil;
import com.permissionx.guolindev.request.ForwardScope;
import unnamed.CameraClient;
import de.greenrobot.event.EventBus;
import unnamed.NvtKitFacade;
import unnamed.ToastHelper;
import unnamed.LoadingDialog;
import unnamed.AppConfig;

public class ListActivity extends BaseActivity implements View.OnClickListener {
    private final int initialMode = 0;
    ToastHelper toastHelper;
    private final String tag = "ListActivity";
    private RelativeLayout editBar;
    private ListView fileListView;
    private RelativeLayout.LayoutParams listLayoutParams;
    private LoadingDialog loadingDialog;
    private TextView titleText;
    private TextView memoryText;
    private ImageView backNormalButton;
    private ImageView backEditButton;
    private ImageView changePhoneButton;
    private ImageView editButton;
    private ImageView copyButton;
    private ImageView deleteButton;
    private ImageView downloadButton;
    private TextView deleteAllText;
    private RelativeLayout fileAllTab;
    private RelativeLayout movieTab;
    private RelativeLayout photoTab;
    /**
     * Tab filter passed to loadFileList: 0 shows every file, 1 shows files for which
     * contains(name, "JPG") is false, and 2 shows files for which it is true.
     */
    private int selectedTab = 0;
    private PopupWindow devicePopup;
    private CopyListDialog copyDialog;
    private String currentUrl;
    /**
     * Current device storage, 0 or 1, starting at 1. updateMemoryLabel shows 1 as the TF card and
     * 0 as eMMC. Only a "0" reply from setMemoryStatus changes this value.
     */
    private int storageType = 1;
    /**
     * Shared by change_phone and iv_back_normal. Each button compares it with its own last
     * accepted time, so repeat taps within 1000 ms are ignored.
     */
    private long lastClickTime;
    private long lastPhoneClickTime = 0L;
    private long lastBackClickTime = 0L;
    /**
     * Both stay -1 until the first onScroll. With -1 and -1, the idle loop starts at -1 and runs
     * while i < -2, so it enqueues nothing.
     */
    private int firstVisibleItem = -1;
    private int visibleItemCount = -1;
    /**
     * Set while the loading dialog is up, so repeated showLoading(true) calls show it only once.
     */
    private boolean loadingShown = false;
    /**
     * False on first start and after messages 9 or 10. onResume runs the device setup only while
     * this is false; after an onPause, a later onResume only reattaches the event handler.
     */
    private boolean paused = false;
    /**
     * While true, item clicks open nothing and the list's bottom margin makes room for the edit
     * bar.
     */
    private boolean editMode = false;
    DownloadListAdapter fileAdapter;
    private ArrayList<HashMap<String, String>> extraInfos = new ArrayList<>();
    /**
     * Files selected for copy, delete and download. The adapter's selection listener replaces this
     * reference with the list object it reports.
     */
    ArrayList<FileItem> checkedFiles = new ArrayList<>();
    /**
     * The adapter was built over this list, so loadFileList clears and refills it in place on the
     * UI thread instead of assigning a new list.
     */
    private ArrayList<FileItem> fileItems = new ArrayList<>();
    /**
     * One download batch, rebuilt by prepareDownloadList. downloadList holds only files missing
     * locally; the URL and name lists hold every checked file and are copied into MyApp when the
     * batch starts.
     */
    private ArrayList<DownloadInfo> downloadList = new ArrayList<>();
    private ArrayList<String> downloadUrls = new ArrayList<>();
    private ArrayList<String> downloadNames = new ArrayList<>();
    private DownloadDialog downloadProgressDialog = null;
    /**
     * One worker thread, so switchStorage, the onResume setup and CommandCallable run one at a
     * time in the order they are submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the main looper. onResume hands it to NvtKitFacade and onPause detaches it again.
     */
    ListActivity.MessageHandler messageHandler = new ListActivity.MessageHandler(this);
    /**
     * On a Wi-Fi disconnect, this waits 2 s first when MyApp.downloadStarted is set, which the
     * download button sets, then calls switchToWifi(true).
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
                Log.e("ListActivity", "网络状态改变");
                NetworkInfo info = intent.getParcelableExtra("networkInfo");
                // Connected and connecting states are ignored; only DISCONNECTED leads to
                // switchToWifi(true).
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    if (MyApp.downloadStarted) {
                        SystemClock.sleep(2000L);
                    }

                    ListActivity.this.switchToWifi(true);
                }
            }

        }
    };
    private File file;// 下载到SD卡后的文件名
    private DownloadTask downloadTask;// 下载线程AsyncTask
    private ProgressDialog progressDialog;// 下载进度条

    /**
     * Requests the storage permissions through PermissionX only when PermissionUtil reports that
     * they are missing. On API 34 and above, an existing partial grant of
     * READ_MEDIA_VISUAL_USER_SELECTED also skips the request. Results go to onPermissionDenied,
     * onPermissionDeniedForever and onPermissionResult.
     */
    private void requestMediaPermissions(final FragmentActivity activity) {
        if (!PermissionUtil.hasStoragePermission(this)) {
            if (Build.VERSION.SDK_INT < 34 || !PermissionX.isGranted(this, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
                // 请求权限
                PermissionX.init(activity)
                        // 权限数组
                        .permissions(PermissionUtil.getStoragePermissions())
                        // 监听权限请求结果
                        .onExplainRequestReason((denied, never) -> onPermissionDenied(denied, never))
                        .onForwardToSettings((denied, never) ->
                                onPermissionDeniedForever(denied, never)).request((allGranted, granted, denied) -> {
                            onPermissionResult(activity, allGranted, granted, denied);
                        });
            }
        }
    }

    /**
     * Switches the header and edit bar between the browse and edit layouts. Tab clicks are
     * disabled while editing, so loadFileList cannot be started from a tab during a selection.
     * Entering edit mode clears any earlier selection and checkedFiles. Leaving it clears neither,
     * so callers that want a clean state clear checkedFiles themselves, as onBackPressed and
     * iv_back_edit do.
     */
    final void setEditMode(boolean edit) {
        editMode = edit;
        editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
        backEditButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        changePhoneButton.setVisibility(edit ? View.GONE : View.VISIBLE);
        editButton.setVisibility(edit ? View.GONE : View.VISIBLE);
        backNormalButton.setVisibility(edit ? View.GONE : View.VISIBLE);
        fileAllTab.setClickable(!edit);
        movieTab.setClickable(!edit);
        photoTab.setClickable(!edit);

        if (edit) {
            fileAdapter.enterSelectionMode();
            fileAdapter.clearSelection();
            checkedFiles.clear();
            fileAdapter.notifyDataSetChanged();
        } else {
            fileAdapter.exitSelectionMode();
            fileAdapter.enableItems();
            fileListView.setEnabled(true);
        }

        // Runs after the visibility changes, so the list's bottom margin matches whether the edit
        // bar is showing.
        updateListLayoutParams();
    }

    /**
     * Does nothing without dualStorage. Copying is offered only from storage 0. With
     * extendedLayout, the delete button and delete-all text take the other state. For example,
     * storage 1 hides copy (INVISIBLE, keeping its space) and shows delete and delete-all.
     */
    private void updateCopyButtons() {
        if (AppConfig.dualStorage) {
            if (AppConfig.extendedLayout) {
                if (storageType == 0) {
                    copyButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.INVISIBLE);
                    deleteAllText.setVisibility(View.GONE);
                } else {
                    copyButton.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteAllText.setVisibility(View.VISIBLE);
                }
            } else if (storageType == 0) {
                copyButton.setVisibility(View.VISIBLE);
            } else {
                copyButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Device calls run on the single-thread executor, serialized with its other work.
     */
    private void switchStorage(final int index) {
        // The whole switch runs on the executor, so it waits behind any queued onResume setup or
        // card query.
        executor.execute(new Runnable() {
            public void run() {
                try {
                    // Switching to storage 1 first requires a card status of "1" or "3028". Any
                    // other status is passed to showCardStatusError and the method returns with
                    // storageType unchanged.
                    if (index == 1) {
                        String cardStatus = NvtKitFacade.getCardStatus();
                        if (!"1".equals(cardStatus) && !"3028".equals(cardStatus)) {
                            ListActivity.this.showCardStatusError(ListActivity.this, cardStatus);
                            return;
                        }
                    }
                    String label = NvtKitFacade.setMemoryStatus(index);
                    // Only a "0" reply counts as success. Null, empty or any other reply keeps the
                    // old storageType and shows error_hint.
                    if (!TextUtils.isEmpty(label) && label.equals("0")) {
                        // Written on the executor thread before the UI runnable is posted, so the
                        // label and buttons read the new value.
                        storageType = index;
                        ListActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                ListActivity.this.updateMemoryLabel(storageType);
                                ListActivity.this.updateCopyButtons();
                                // The old selection referred to files on the other storage, so it
                                // is dropped before the new list arrives.
                                fileAdapter.clearSelection();
                                checkedFiles.clear();
                                fileAdapter.notifyDataSetChanged();
                            }
                        });

                        // Called from the executor thread; loadFileList posts its own UI work back
                        // to the main thread.
                        ListActivity.this.loadFileList(selectedTab);
                    } else {
                        ListActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                toastHelper.show(ListActivity.this, Toast.LENGTH_SHORT, R.string.error_hint);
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
     * The same text serves as both title and message: list_delete_all for checked files,
     * local_delete_all when deleteAll passes the whole tab. Confirming hands items and the tab to
     * ConfirmListener, which deletes off the UI thread and then reloads that tab.
     */
    private void showDeleteConfirm(final int selectedTab, final ArrayList<FileItem> items, final boolean deleteAll) {
        String msg = getString(R.string.list_delete_all);
        if (deleteAll) {
            msg = getString(R.string.local_delete_all);
        }

        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(ListActivity.this);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setTitle(msg);
        dialogBuilder.setPositiveButton(R.string.confirm, new ConfirmListener(this, items, selectedTab));
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Checks that the batch fits in free space, then shows the progress dialog and appends the
     * batch's URLs and names to MyApp's shared download lists.
     */
    private void startDownload() {
        if (downloadList != null && downloadList.size() != 0) {
            int size = downloadList.size();
            long totalSize = 0L;

            // Sizes are decimal byte strings, and Long.parseLong throws on anything else. For
            // example, "100" and "200" add up to 300. That total is rejected when free space is
            // 300 or less, because the check below uses >=.
            for (int i = 0; i < size; ++i) {
                String sizeStr = downloadList.get(i).getSize();
                totalSize += Long.parseLong(sizeStr);
            }

            Log.e("ListActivity", "剩余空间:" + Formatter.formatFileSize(this, AppConfig.getFreeSpace()));
            Log.e("ListActivity", "下载所需空间:" + Formatter.formatFileSize(this, totalSize));
            if (totalSize >= AppConfig.getFreeSpace()) {
                this.showToast(this, R.string.not_enough_space);
            } else {
                // MyApp.downloading tells MessageHandler that a download dialog may need cancelling
                // on disconnect messages.
                MyApp.downloading = true;
                // The dialog is built once and reused; later batches only swap its list through
                // updateList.
                if (this.downloadProgressDialog == null) {
                    this.downloadProgressDialog = new DownloadDialog(this, downloadList);
                    // The dialog cannot be dismissed by back or outside touches; it closes through
                    // the "finish" event or the disconnect messages in MessageHandler.
                    this.downloadProgressDialog.setCancelable(false);
                    this.downloadProgressDialog.setCanceledOnTouchOutside(false);
                } else {
                    this.downloadProgressDialog.updateList(downloadList);
                }

                this.downloadProgressDialog.show();
                // Both lists start over in prepareDownloadList and are cleared by the "finish"
                // event.
                MyApp.downloadUrls.addAll(downloadUrls);
                MyApp.downloadFileNames.addAll(downloadNames);
            }
        } else {
            // Reached when nothing was checked or when every checked file already exists locally,
            // since prepareDownloadList leaves those out of downloadList.
            Log.e("ListActivity", "datas.size()" + downloadList.size());
            toastHelper.show(MyApp.getAppContext(), Toast.LENGTH_SHORT, R.string.file_exit);
        }
    }

    // init the edit bar info
    private void initEditBar() {
        // Inflates the copy variant of the edit bar when dualStorage is set, matching initViews,
        // which looks up iv_copy only in that case. The bar is pinned to the bottom of
        // rl_file_root and starts INVISIBLE; setEditMode later switches it between VISIBLE and
        // GONE.
        LayoutInflater inflater = this.getLayoutInflater();
        RelativeLayout root = this.findViewById(R.id.rl_file_root);
        this.editBar = (RelativeLayout) inflater.inflate(AppConfig.dualStorage ? R.layout.activity_file_edit_copy : R.layout.activity_file_edit_normal, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(this.editBar, params);
        this.editBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The three lists start over for each batch; the URL and name lists also get entries for
     * files that are skipped.
     */
    private void prepareDownloadList() {
        // Reads checkedFiles, so it must run before anything clears the selection.
        this.downloadList.clear();
        this.downloadUrls.clear();
        this.downloadNames.clear();

        for (int i = 0; i < checkedFiles.size(); ++i) {
            String url = checkedFiles.get(i).getUrl();
            String fname = checkedFiles.get(i).getName();
            String fsize = checkedFiles.get(i).getSize();
            downloadUrls.add(url);
            downloadNames.add(fname);
            DownloadInfo info = new DownloadInfo();
            info.setName(fname);
            info.setUrl(url);
            info.setSize(fsize);
            // A file already present at info.getPath() keeps the entry out of downloadList, so it
            // is not fetched again.
            File file = new File(info.getPath());
            if (!file.exists()) {
                this.downloadList.add(info);
            }
        }

    }

    /**
     * mode is the tab filter described at selectedTab. The method shows the loading dialog, then
     * hands fileAdapter.enqueue a Runnable that requests the cmd=3015 listing, builds FileItems
     * and applies them on the UI thread. The catch covers only showLoading and the enqueue call;
     * exceptions inside the Runnable are not caught here.
     */
    final void loadFileList(final int mode) {
        try {
            showLoading(true);
            fileAdapter.enqueue(new Runnable() {
                public void run() {
                    String response = NvtKitFacade.readUrl("http://" + AppConfig.getHost() + "/?custom=1&cmd=3015");
                    ArrayList<FileEntry> fileList = CameraClient.parseFileList(response);
                    ArrayList loadedItems = new ArrayList();
                    // A null parse result shows error_hint and leaves loadedItems empty, so the UI
                    // step below clears the list.
                    if (fileList != null) {
                        for (int x = 0; x < fileList.size(); ++x) {
                            // Entries of size 0 are dropped. parseLong throws on a size that is
                            // not numeric.
                            if (Long.parseLong(fileList.get(x).size) > 0L) {
                                // Skips entries that the tab excludes. Mode 0 keeps everything,
                                // mode 1 skips names where contains(name, "JPG") is true, and mode
                                // 2 skips names where it is false. For example, "A.JPG" is skipped
                                // under mode 1 and kept under mode 2.
                                if (mode != 0 && (mode != 1 || AppConfig.contains(fileList.get(x).name, "JPG")) && (mode != 2 || !AppConfig.contains(fileList.get(x).name, "JPG"))) {
                                    continue;
                                }

                                FileItem item = new FileItem();
                                String rawUrl = fileList.get(x).path.replace("A:", "http://" + AppConfig.getHost()).replace("B:", "http://" + AppConfig.getHost());
                                // After the loop, currentUrl holds the URL of the last entry kept.
                                currentUrl = rawUrl.replace("\\", "/");
                                item.setUrl(currentUrl);
                                item.setName(fileList.get(x).name);
                                item.setPath(fileList.get(x).path);
                                item.setTime(fileList.get(x).time);
                                item.setSize(fileList.get(x).size);
                                item.setTimeCode(fileList.get(x).timeCode);
                                item.setAttr(fileList.get(x).attr);
                                item.setSelected(false);
                                loadedItems.add(0, item);
                                // The list is re-sorted after every insert, newest getTime()
                                // first, so the insert position 0 does not decide the final order.
                                Collections.sort(loadedItems, new ListActivity.FileTimeComparator());
                            }
                        }
                    } else {
                        ListActivity.this.showToast(ListActivity.this, R.string.error_hint);
                    }

                    Log.e("ListActivity", "视频详细信息:" + loadedItems.toString());
                    ListActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // This runs on the UI thread because the adapter reads fileItems
                            // there.
                            fileItems.clear();
                            fileItems.addAll(loadedItems);
                            fileAdapter.computeSectionTitles(fileItems);
                            // The listener is set again on each load. Whenever it reports a
                            // non-null list, checkedFiles becomes that same list object.
                            fileAdapter.setSelectionListener(new DownloadListAdapter.SelectionListener() {
                                public void onSelectionChanged(List<FileItem> selections) {
                                    if (selections != null) {
                                        checkedFiles = (ArrayList<FileItem>) selections;
                                    }
                                }
                            });
                            fileAdapter.notifyDataSetChanged();
                            // The loading dialog hides only after the new data has reached the
                            // adapter.
                            ListActivity.this.showLoading(false);
                            // The click listener is also reset on each load. It ignores clicks in
                            // edit mode; otherwise names for which contains(name, "JPG") is true
                            // open GalleryActivity and all others open VideoActivity, each with
                            // the item's details and storageType.
                            fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                    Intent photoIntent;
                                    Intent videoIntent;
                                    FileItem item = (FileItem) fileListView.getItemAtPosition(pos);
                                    if (!editMode) {
                                        Log.e("ListActivity", "seName : " + item.getName());
                                        Log.e("ListActivity", "setUrl : " + item.getUrl());
                                        Log.e("ListActivity", "setFpath : " + item.getPath());
                                        Log.e("ListActivity", "setTime : " + item.getTime());
                                        Log.e("ListActivity", "setTimeCode : " + item.getTimeCode());
                                        Log.e("ListActivity", "attr : " + item.getAttr());
                                        if (AppConfig.contains(item.getName(), "JPG")) {
                                            photoIntent = new Intent(ListActivity.this, GalleryActivity.class);
                                            Bundle photoBundle = new Bundle();
                                            photoBundle.putBoolean("isLive", true);
                                            photoBundle.putString("name", item.getName());
                                            photoBundle.putString("path", item.getPath());
                                            photoBundle.putString("size", item.getSize().toString());
                                            photoBundle.putString("attr", item.getAttr().toString());
                                            photoBundle.putInt("memory", storageType);
                                            photoBundle.putString("type", "list");
                                            // A local copy under photoDir is preferred to the
                                            // camera URL; for photos "type" stays "list" either
                                            // way.
                                            File photoFile = new File(AppConfig.photoDir + "/" + item.getName());
                                            if (photoFile.exists()) {
                                                photoBundle.putString("url", AppConfig.photoDir + "/" + item.getName());
                                            } else {
                                                photoBundle.putString("url", item.getUrl());
                                            }

                                            photoBundle.putInt("position", pos);
                                            photoIntent.putExtras(photoBundle);
                                            ListActivity.this.startActivity(photoIntent);
                                        } else {
                                            videoIntent = new Intent(ListActivity.this, VideoActivity.class);
                                            Bundle videoBundle = new Bundle();
                                            videoBundle.putBoolean("isLive", true);
                                            videoBundle.putString("attr", item.getAttr().toString());
                                            videoBundle.putString("size", item.getSize().toString());
                                            videoBundle.putString("name", item.getName());
                                            videoBundle.putString("path", item.getPath().toString());
                                            videoBundle.putInt("memory", storageType);
                                            // For videos, a local copy in videoDir also switches
                                            // "type" to "local", so the viewer knows which source
                                            // it got.
                                            File videoFile = new File(AppConfig.videoDir + "/" + item.getName());
                                            if (videoFile.exists()) {
                                                videoBundle.putString("url", AppConfig.videoDir + "/" + item.getName());
                                                videoBundle.putString("type", "local");
                                            } else {
                                                videoBundle.putString("url", item.getUrl());
                                                videoBundle.putString("type", "list");
                                            }

                                            videoIntent.putExtras(videoBundle);
                                            ListActivity.this.startActivity(videoIntent);
                                        }
                                    }

                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Hides the loading dialog that may already have been shown when the enqueue step
            // fails.
            this.showLoading(false);
            Log.e("ListActivity", "initFile异常：" + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Must run after setContentView. initEditBar comes first because the delete, download and copy
     * buttons are looked up inside the edit bar. copyButton exists only with dualStorage, and
     * devicePopup only when devicePopupEnabled is also set; updateCopyButtons and the change_phone
     * click check the same flags before using them.
     */
    private void initViews() {
        this.initEditBar();
        this.loadingDialog = new LoadingDialog(this);
        this.fileListView = this.findViewById(R.id.custom_list);
        this.titleText = this.findViewById(R.id.file);
        this.titleText.setText(R.string.file_title);
        memoryText = this.findViewById(R.id.tv_memory);// 现内存 or TF卡
        this.changePhoneButton = this.findViewById(R.id.change_phone);
        this.changePhoneButton.setImageResource(R.mipmap.change_to_local);
        this.changePhoneButton.setOnClickListener(this);
        this.fileAdapter = new DownloadListAdapter(this, this.fileItems, this.extraInfos);
        this.fileListView.setAdapter(this.fileAdapter);
        this.fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                ListActivity.this.firstVisibleItem = firstVisible;
                ListActivity.this.visibleItemCount = visibleCount;
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter gets every scroll state so it can tell when scrolling has stopped.
                ListActivity.this.fileAdapter.setScrollState(scrollState);
                // Only when idle are the visible rows loaded; any other state drops the pending
                // load queue.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Enqueues each visible position from firstVisibleItem to firstVisibleItem +
                    // visibleItemCount - 1. For example, 4 and 6 enqueue rows 4 to 9.
                    for (int i = ListActivity.this.firstVisibleItem; i < ListActivity.this.firstVisibleItem + ListActivity.this.visibleItemCount; ++i) {
                        ListActivity.this.fileAdapter.enqueue(i);
                    }
                } else {
                    ListActivity.this.fileAdapter.clearQueue();
                }

            }
        });
        this.backNormalButton = this.findViewById(R.id.iv_back_normal);
        this.backNormalButton.setOnClickListener(this);
        this.backEditButton = this.findViewById(R.id.iv_back_edit);
        this.backEditButton.setOnClickListener(this);
        this.fileAllTab = this.findViewById(R.id.file_all);
        this.fileAllTab.setOnClickListener(this);
        this.photoTab = this.findViewById(R.id.button_photo);
        this.photoTab.setOnClickListener(this);
        this.movieTab = this.findViewById(R.id.button_movie);
        this.movieTab.setOnClickListener(this);
        this.editButton = this.findViewById(R.id.iv_edit);
        this.editButton.setOnClickListener(this);
        this.deleteAllText = this.editBar.findViewById(R.id.tv_delete_all);
        this.deleteAllText.setOnClickListener(this);
        this.deleteButton = this.editBar.findViewById(R.id.iv_delete);
        this.deleteButton.setOnClickListener(this);
        this.downloadButton = this.editBar.findViewById(R.id.iv_dow);
        this.downloadButton.setOnClickListener(this);
        if (AppConfig.dualStorage) {
            this.copyButton = this.editBar.findViewById(R.id.iv_copy);
            this.copyButton.setOnClickListener(this);
            if (AppConfig.devicePopupEnabled) {
                final View popupView = LayoutInflater.from(MyApp.getAppContext()).inflate(R.layout.pop_window_device, null);
                // The popup is focusable, so a touch outside it or the back key closes it.
                this.devicePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupView.findViewById(R.id.tv_memory_emmc).setOnClickListener(this);
                popupView.findViewById(R.id.tv_memory_tf).setOnClickListener(this);
                popupView.findViewById(R.id.tv_local_file).setOnClickListener(this);
            }
        }

    }

    /**
     * Returns true when any file has attr "33" and false for an empty list. DeleteRunnable uses it
     * to refuse the whole batch, not just the matching files.
     */
    final boolean hasLockedFile(ArrayList<FileItem> files) {
        boolean locked = false;
        Iterator<FileItem> iterator = files.iterator();
        while (iterator.hasNext()) {
            FileItem file = iterator.next();
            if ("33".equals(file.getAttr())) {
                locked = true;
            }
        }

        return locked;
    }

    /**
     * Accepts only a single path component. For example, "a/b.MP4" fails because File.getName
     * gives "b.MP4", and "..", ".", empty and null also fail. DownloadTask relies on this so the
     * name adds exactly one entry under photoDir or videoDir.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Finishing after startActivity means onDestroy then releases the receiver, the EventBus
     * registration and the executor.
     */
    private void openActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        this.startActivity(intent);
        this.finish();
    }

    //权限被拒绝回调
    private void onPermissionDenied(ExplainScope denied, List never) {
        // Both the explain-reason and forward-to-settings callbacks only show failPermission; the
        // scope and the list are not used.
        toastHelper.show(this, Toast.LENGTH_SHORT, getString(R.string.failPermission));
    }

    //永久拒绝权限回调
    private void onPermissionDeniedForever(ForwardScope denied, List never) {
        toastHelper.show(this, Toast.LENGTH_SHORT, getString(R.string.failPermission));
    }

    //权限结果回调
    private void onPermissionResult(FragmentActivity activity, boolean allGranted, List granted, List denied) {
        // When only some permissions were granted, hasPermission still shows on API 34 and above
        // if partial visual-media access was given; otherwise no toast is shown.
        if (allGranted) {
            // 当全部权限获取成功时候的操作
            toastHelper.show(this, Toast.LENGTH_SHORT, getString(R.string.hasPermission));
        } else {
            if (Build.VERSION.SDK_INT >= 34 && PermissionX.isGranted(activity, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED")) {
                // 获取到部分权限时候的操作
                toastHelper.show(this, Toast.LENGTH_SHORT, getString(R.string.hasPermission));
            }
        }
    }

    /**
     * Posted to the UI thread, so DeleteRunnable's path and background callers can use it. In edit
     * mode the list's bottom margin equals the edit bar's current height, so the last rows are not
     * hidden behind the bar; otherwise it uses un_local_bottom.
     */
    final void updateListLayoutParams() {
        Log.e("ListActivity", "setListViewParams:" + this.editBar.getHeight());
        this.runOnUiThread(new Runnable() {
            public void run() {
                listLayoutParams = (RelativeLayout.LayoutParams) fileListView.getLayoutParams();
                if (editMode) {
                    listLayoutParams.bottomMargin = editBar.getHeight();
                } else {
                    listLayoutParams.bottomMargin = ListActivity.this.getResources().getDimensionPixelOffset(R.dimen.un_local_bottom);
                }

                fileListView.setLayoutParams(listLayoutParams);
            }
        });
    }

    /**
     * Posts to the UI thread, so loadFileList may call it from the executor or an adapter thread.
     * Showing is skipped while loadingShown is set; hiding always dismisses and resets the flag.
     * Dialog errors are printed and swallowed.
     */
    private void showLoading(final boolean show) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (show) {
                        if (!loadingShown) {
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                            loadingShown = true;
                        }
                    } else {
                        loadingShown = false;
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * With dualStorage, 1 shows the TF card string and 0 the eMMC string, and any other value
     * leaves the text unchanged. Single storage always shows "/DCIM/".
     */
    private void updateMemoryLabel(int storage) {
        if (AppConfig.dualStorage) {
            if (storage == 1) {
                memoryText.setText(getString(R.string.memory_tf_card));
            } else if (storage == 0) {
                memoryText.setText(getString(R.string.memory_emmc));
            }
        } else {
            memoryText.setText("/DCIM/");
        }

    }

    /**
     * Builds one CopyFileItem(name, url, 0) per checked file and opens CopyListDialog. When the
     * dialog confirms, the selection is cleared on the UI thread.
     */
    private void showCopyDialog() {
        ArrayList<CopyFileItem> items = new ArrayList<>();

        FileItem copyItem;
        CopyFileItem item;
        // The add runs in the for-update, after the body has created item, so each checked file
        // adds exactly one entry.
        for (Iterator<FileItem> iterator = checkedFiles.iterator(); iterator.hasNext(); items.add(item)) {
            copyItem = iterator.next();
            item = new CopyFileItem(copyItem.getName(), copyItem.getUrl(), 0);
        }

        this.copyDialog = new CopyListDialog(this);
        this.copyDialog.setItems(items);
        this.copyDialog.setListener(new CopyListDialog.Listener() {
            public void onConfirm() {
                ListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        fileAdapter.clearSelection();
                        checkedFiles.clear();
                        fileAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        Log.e("ListActivity", "mCheckedData:" + checkedFiles.toString());
        this.copyDialog.show();
    }

    /**
     * The tab passed false is the current one: it becomes unclickable and gets #32303d, while the
     * others get #272530. For example, the photo tab calls (true, true, false).
     */
    private void setTabsEnabled(boolean allEnabled, boolean movieEnabled, boolean photoEnabled) {
        fileAllTab.setClickable(allEnabled);
        this.movieTab.setClickable(movieEnabled);
        this.photoTab.setClickable(photoEnabled);
        this.fileAllTab.setBackgroundColor(allEnabled ? Color.parseColor("#272530") : Color.parseColor("#32303d"));
        this.movieTab.setBackgroundColor(movieEnabled ? Color.parseColor("#272530") : Color.parseColor("#32303d"));
        this.photoTab.setBackgroundColor(photoEnabled ? Color.parseColor("#272530") : Color.parseColor("#32303d"));
    }

    /**
     * In edit mode, back only leaves edit mode with an empty selection. Otherwise it returns to
     * MainActivity and finishes.
     */
    public void onBackPressed() {
        if (this.editMode) {
            this.checkedFiles.clear();
            this.setEditMode(false);
        } else {
            // Leaving the list stops adapter loading and clears the selection mode flag before
            // returning to MainActivity.
            this.fileAdapter.stopLoading();
            MyApp.selectionMode = false;
            Intent intent = new Intent();
            intent.setClass(this.getApplicationContext(), MainActivity.class);
            this.startActivity(intent);
            this.finish();
        }

    }

    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View view) {
        switch (view.getId()) {
            // Tab ids map to selectedTab 0 (file_all), 1 (movie) and 2 (photo). The adapter's
            // pending queue is cleared before each reload.
            case R.id.button_photo:
                this.selectedTab = 2;
                this.fileAdapter.clearQueue();
                this.loadFileList(this.selectedTab);
                this.setTabsEnabled(true, true, false);
                break;
            case R.id.button_movie:
                this.selectedTab = 1;
                this.fileAdapter.clearQueue();
                this.loadFileList(this.selectedTab);
                this.setTabsEnabled(true, false, true);
                break;
            case R.id.change_phone:
                // Debounce example: after a tap accepted at 5,000 ms, a tap at 5,800 gives 800,
                // which is not > 1000, so it is ignored; a tap at 6,200 gives 1,200 and is
                // accepted.
                this.lastClickTime = System.currentTimeMillis();
                if (this.lastClickTime - this.lastPhoneClickTime > 1000L) {
                    this.lastPhoneClickTime = this.lastClickTime;
                    if (AppConfig.dualStorage && AppConfig.devicePopupEnabled) {
                        // The popup appears under the button, offset 20 px left and 20 px down.
                        this.devicePopup.showAsDropDown(this.changePhoneButton, -20, 20);
                    } else {
                        this.openActivity(LocalFileActivity.class);
                    }
                }
                break;
            case R.id.file_all:
                this.selectedTab = 0;
                this.fileAdapter.clearQueue();
                this.loadFileList(this.selectedTab);
                this.setTabsEnabled(false, true, true);
                break;
            case R.id.iv_back_edit:
                this.checkedFiles.clear();
                this.setEditMode(false);
                break;
            case R.id.iv_back_normal:
                this.lastClickTime = System.currentTimeMillis();
                if (this.lastClickTime - this.lastBackClickTime > 1000L) {
                    this.lastBackClickTime = this.lastClickTime;
                    if (this.fileAdapter != null) {
                        this.fileAdapter.stopLoading();
                    }

                    this.openActivity(MainActivity.class);
                }
                break;
            case R.id.iv_copy:

                // 获取TFcard状态
                String tfcardStatus;
                try {
                    // get() waits on the UI thread until this command, and anything queued before
                    // it on executor, has finished.
                    Future<String> statusFuture = this.executor.submit(new ListActivity.CommandCallable("9947"));
                    tfcardStatus = statusFuture.get();
                    // Every status, "1" included, is passed to showCardStatusError; copying goes
                    // ahead only on "1" with at least one file checked.
                    this.showCardStatusError(this, tfcardStatus);
                    Log.e("ListActivity", "tfcardStatus:" + tfcardStatus);
                    if (!TextUtils.isEmpty(tfcardStatus) && tfcardStatus.equals("1")) {
                        if (this.checkedFiles.size() == 0) {
                            this.toastHelper.show(this, Toast.LENGTH_SHORT, R.string.add_copy_file);
                        } else {
                            // Edit mode is left before showCopyDialog reads checkedFiles.
                            this.setEditMode(false);
                            this.showCopyDialog();
                        }
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_delete:
                if (this.checkedFiles.size() == 0) {
                    toastHelper.show(this, Toast.LENGTH_SHORT, getString(R.string.add_delete_not));
                } else {
                    // checkedFiles itself is handed to ConfirmListener, and ResetUiRunnable clears
                    // it after the delete.
                    this.showDeleteConfirm(this.selectedTab, this.checkedFiles, false);
                }
                break;
            case R.id.iv_edit:
                // Edit mode needs at least one row in the adapter; an empty tab shows empty_file
                // instead.
                if (this.fileAdapter.getCount() != 0) {
                    this.setEditMode(true);
                } else {
                    toastHelper.show(this, Toast.LENGTH_SHORT, getString(R.string.empty_file));
                }
                break;
            case R.id.iv_dow:

                if (this.checkedFiles.size() == 0) {
                    this.toastHelper.show(this, Toast.LENGTH_SHORT, R.string.add_dow_file);
                } else {
                    // Builds the batch from checkedFiles before edit mode is left.
                    this.prepareDownloadList();
                    this.setEditMode(false);
                    // MyApp.downloadStarted makes the Wi-Fi receiver wait 2 s before switching after
                    // a disconnect.
                    MyApp.downloadStarted = true;
                    this.startDownload();
                }
                break;
            case R.id.tv_delete_all:
                // Passes fileItems, the whole current tab, instead of the selection.
                this.showDeleteConfirm(this.selectedTab, this.fileItems, true);
                break;
            case R.id.tv_local_file:
                this.openActivity(LocalFileActivity.class);
                this.devicePopup.dismiss();
                break;
            case R.id.tv_memory_emmc:
                // Ignored when that storage is already active; the popup then stays open.
                if (this.storageType != 0) {
                    this.switchStorage(0);
                    this.devicePopup.dismiss();
                }
                break;
            case R.id.tv_memory_tf:
                if (this.storageType != 1) {
                    this.switchStorage(1);
                    this.devicePopup.dismiss();
                }
        }

    }

    /**
     * EventBus and the Wi-Fi receiver are registered here and released in onDestroy. toastHelper
     * is set before the permission request, whose callbacks use it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("ListActivity", "onCreate");
        this.setContentView(R.layout.activity_list);
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        registerReceiver(this.wifiReceiver, intentFilter);
        toastHelper = ToastHelper.getInstance();

        requestMediaPermissions(this);

        this.initViews();
    }

    /**
     * Called by showDialog(0) from DownloadTask.onPreExecute; Android builds a dialog once per id
     * and reuses it on later calls. The bar runs from 0 to 100 to match the percentages
     * DownloadTask publishes. Cancel calls downloadTask.cancel(true), and the read loop checks
     * isCancelled between chunks.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setTitle(this.getString(R.string.file_file_dow));
                this.progressDialog.setMessage(this.getString(R.string.file_downloading));
                this.progressDialog.setIndeterminate(false);
                this.progressDialog.setMax(100);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.progressDialog.setCancelable(false);
                this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ListActivity.this.downloadTask.cancel(true);
                        ListActivity.this.file.delete();
                        dialog.dismiss();
                    }
                });
                this.progressDialog.show();
                return this.progressDialog;
            default:
                return null;
        }
    }

    /**
     * Releases in this order: the adapter's download dialog and loading work, the copy dialog,
     * EventBus, the Wi-Fi receiver registered in onCreate, and then the executor. Executor
     * shutdown lets queued tasks finish but accepts no new ones.
     */
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (this.fileAdapter != null) {
                // The dialog exists only once a single file was downloaded; loading stops either way.
                if (this.fileAdapter.downloadDialog != null) this.fileAdapter.downloadDialog.dismiss();
                this.fileAdapter.stopLoading();
            }
        } catch (Exception ignored) {
            ;
        }

        if (this.copyDialog != null && this.copyDialog.isShowing()) {
            this.copyDialog.dismiss();
        }

        EventBus.getDefault().unregister(this);
        if (this.wifiReceiver != null) {
            this.unregisterReceiver(this.wifiReceiver);
        }

        if (this.executor != null) {
            this.executor.shutdown();
        }

        MyApp.selectionMode = false;
        this.paused = false;
    }

    /**
     * EventBus delivers String events here on the main thread. "finish" ends a batch: it clears
     * MyApp.downloading, closes the dialog and empties the selection and the URL and name lists.
     * "success" only redraws. Any other string reloads the current tab.
     */
    public void onEventMainThread(String msg) {
        if ("finish".equals(msg)) {
            MyApp.downloading = false;
            this.downloadProgressDialog.dismiss();
            this.fileAdapter.notifyDataSetChanged();
            this.checkedFiles.clear();
            this.downloadUrls.clear();
            this.downloadNames.clear();
        } else if ("success".equals(msg)) {
            Log.e("ListActivity", "----------");
            this.fileAdapter.notifyDataSetChanged();
        } else {
            this.loadFileList(this.selectedTab);
        }

    }

    /**
     * Detaching the event handler and dropping queued messages keeps a pending "initData" or
     * reconnect message from running while paused.
     */
    protected void onPause() {
        super.onPause();
        this.paused = true;
        NvtKitFacade.removeEventHandler();
        if (this.messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages(null);
        }

        Log.e("ListActivity", "onPause:" + this.paused);
    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume, so device events reach MessageHandler even when the setup below is
        // skipped.
        NvtKitFacade.setEventHandler(this.messageHandler);
        Log.e("ListActivity", "onResume:" + this.paused);
        if (!this.paused) {
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        String cardStatus = NvtKitFacade.getCardStatus();
                        // Status "1" or "3028" gives mode 1; anything else, null included, gives
                        // 0.
                        int mode = "1".equals(cardStatus) ? 1 : ("3028".equals(cardStatus) ? 1 : 0);
                        ListActivity.this.showCardStatusError(ListActivity.this, cardStatus);
                        // Prepared here and sent only on success; MessageHandler loads the list
                        // 200 ms after it arrives.
                        Message msg = messageHandler.obtainMessage(1, "initData");

                        // With single storage and a mode of 0, no setup runs and no "initData" is
                        // sent, so the list is not loaded.
                        if (AppConfig.dualStorage || mode != 0) {
                            String status3001 = NvtKitFacade.switchMode(2);
                            Log.e("ListActivity", "3001:" + status3001);
                            // The list loads only after switchMode(2) returns "success", and
                            // with the device popup also only after setMemoryStatus(mode) returns "0".
                            // Any other result shows error_hint.
                            if ("success".equals(status3001)) {
                                if (AppConfig.dualStorage && AppConfig.devicePopupEnabled) {
                                    // Only with the device popup is the storage chosen from the
                                    // card status; storageType and the label change only on a "0"
                                    // reply.
                                    String label = NvtKitFacade.setMemoryStatus(mode);
                                    if (!TextUtils.isEmpty(label) && label.equals("0")) {
                                        storageType = mode;
                                        ListActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                ListActivity.this.updateMemoryLabel(storageType);
                                                ListActivity.this.updateCopyButtons();
                                            }
                                        });
                                        messageHandler.sendMessage(msg);
                                    } else {
                                        ListActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                toastHelper.show(ListActivity.this, Toast.LENGTH_SHORT, R.string.error_hint);
                                            }
                                        });
                                    }
                                } else {
                                    messageHandler.sendMessage(msg);
                                }
                            } else {
                                ListActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        toastHelper.show(ListActivity.this, Toast.LENGTH_SHORT, R.string.error_hint);
                                    }
                                });
                            }
                        }

                        Log.e("ListActivity", "卡状态：" + cardStatus);
                    } catch (Exception e) {
                        Log.e("ListActivity", "onResume异常：" + e.toString());
                        e.printStackTrace();
                    }

                }
            });
            // The tab reset happens at once on the UI thread, while the device queries above still
            // run on executor.
            this.selectedTab = 0;
            this.setTabsEnabled(false, true, true);
        }

    }

    /**
     * Downloads one file, started with execute(url, name): args[0] is the file URL and args[1] the
     * bare file name. onPreExecute opens dialog 0, and progress arrives as whole-number percentage
     * strings.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        private String fileName;

        DownloadTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            ListActivity.this.showDialog(0);
        }

        protected void onProgressUpdate(String... value) {
            ListActivity.this.progressDialog.setProgress(Integer.parseInt(value[0]));
        }

        protected String doInBackground(String... args) {
            try {
                fileName = args[1];
                // Rejects names with path parts before any connection or file is opened.
                if (!isPlainFileName(fileName)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                URL url = new URL(args[0]);

                URLConnection conn = url.openConnection();
                String fname;
                // Names for which contains(name, "JPG") is true go to photoDir; all others go to
                // videoDir.
                if (AppConfig.contains(fileName, "JPG")) {
                    fname = AppConfig.photoDir + "/" + fileName;
                } else {
                    fname = AppConfig.videoDir + "/" + fileName;
                }

                File file = new File(fname);
                // Append mode together with the Range header resumes a partial file. For example,
                // an existing 1,000-byte file sends "bytes=1000-", and the new bytes are written
                // after those 1,000.
                FileOutputStream fos = new FileOutputStream(fname, true);
                conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
                conn.connect();
                // With a Range request, this is the length of the remaining part, so progress
                // below covers only this transfer.
                int lengthOfFile = conn.getContentLength();

                InputStream input = new BufferedInputStream(conn.getInputStream());
                byte[] data = new byte[8192];
                long startTime = System.currentTimeMillis();
                long total = 0L;

                // 10485760 bytes is 10 MiB. Smaller responses publish progress at most every 50 ms
                // and larger ones at most every 500 ms.
                int interval = lengthOfFile < 10485760 ? 50 : 500;

                int count;
                while ((count = input.read(data)) != -1) {
                    // Checked once per chunk, so cancelling stops after the current read; the
                    // bytes written so far stay in the file.
                    if (this.isCancelled()) {
                        break;
                    }

                    total += count;

                    fos.write(data, 0, count);
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - startTime) >= interval) {
                        // Example: with 500,000 of 2,000,000 bytes read, 500000 * 100 / 2000000
                        // gives 25.
                        int progress = (int) (total * 100L / lengthOfFile);
                        publishProgress(String.valueOf(progress));
                        startTime = currentTime;
                        Log.e("progress", progress + "");
                    }

                }

                fos.flush();
                fos.close();
                input.close();
            } catch (Exception e) {
                // Errors, the name check included, are only logged, and the method returns null
                // either way.
                Log.e("ListActivity", "Error: " + e.getMessage());
            }

            return null;
        }

        /**
         * Runs after every run that was not cancelled, failed ones included; a cancelled task gets
         * onCancelled instead, and the dialog is then closed by its Cancel button.
         */
        protected void onPostExecute(String args) {
            ListActivity.this.dismissDialog(0);
            ListActivity.this.toastHelper.show(ListActivity.this, Toast.LENGTH_SHORT, R.string.toast_download_success);
        }
    }

    /**
     * Orders newest first by getTime(), because it compares the second item against the first.
     */
    class FileTimeComparator implements Comparator<FileItem> {
        FileTimeComparator() {
        }

        public int compare(FileItem object1, FileItem object2) {
            return object2.getTime().compareTo(object1.getTime());
        }
    }

    /**
     * Handles device events from NvtKitFacade and the "initData" message, matching on message.obj
     * as a string. Messages with a null obj are ignored.
     */
    class MessageHandler extends Handler {
        WeakReference<Activity> activityRef;

        public MessageHandler(Activity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message message) {
            if (message.obj != null) {
                String msg = message.obj.toString();
                Log.e("ListActivity", "在线文件夹界面信息:" + msg);
                // Strings containing "qwer" are ignored. Those containing "SocketHBModel" are
                // accepted but change nothing.
                if (!AppConfig.contains(msg, "qwer")) {
                    if (AppConfig.contains(msg, "SocketHBModel")) {
                        if (AppConfig.contains(msg, "on")) {
                            ;
                        } else if (AppConfig.contains(msg, "off")) {
                            ;
                        }
                    } else if (msg.equals(String.valueOf(6))) {
                        if (MyApp.downloading && ListActivity.this.downloadProgressDialog != null) {
                            ListActivity.this.downloadProgressDialog.cancelAll();
                            ListActivity.this.downloadProgressDialog.dismiss();
                        }

                        SystemClock.sleep(2500L);
                        ListActivity.this.switchToWifi(false);
                    } else if (!msg.equals(String.valueOf(-9))) {
                        if (msg.equals(String.valueOf(3))) {
                            Log.e("ListActivity", "信息:" + MyApp.downloadStarted);
                            if (MyApp.downloading && ListActivity.this.downloadProgressDialog != null) {
                                ListActivity.this.downloadProgressDialog.cancelAll();
                                ListActivity.this.downloadProgressDialog.dismiss();
                            }

                            SystemClock.sleep(2500L);
                            ListActivity.this.switchToWifi(false);
                        } else if (msg.equals(String.valueOf(7))) {
                            SystemClock.sleep(2500L);
                            ListActivity.this.switchToWifi(false);
                        } else if (msg.equals(String.valueOf(-1001))) {
                            // "-1001" and "-1002" call switchToWifi(true) at once, without the
                            // wait.
                            ListActivity.this.switchToWifi(true);
                        } else if (msg.equals(String.valueOf(-1002))) {
                            ListActivity.this.switchToWifi(true);
                        } else if (msg.equals(String.valueOf(10)) | msg.equals(String.valueOf(9))) {
                            ListActivity.this.paused = false;
                            ListActivity.this.onResume();
                        } else if (msg.equals("initData")) {
                            // Waits 200 ms on this thread, then reloads the selected tab.
                            SystemClock.sleep(200L);
                            ListActivity.this.loadFileList(ListActivity.this.selectedTab);
                        }
                    }
                }
            }

        }
    }

    /**
     * Runs a device query on the executor for iv_copy. Only "9947" is supported and returns
     * NvtKitFacade.getValueFor("9947"). Any other command throws IllegalStateException, which
     * Future.get reports as an ExecutionException.
     */
    public class CommandCallable implements Callable<String> {
        private String command;

        public CommandCallable(String command) {
            this.command = command;
        }

        public String call() throws Exception {
            String qryCmdReturn;
            if ("9947".equals(this.command)) {
                qryCmdReturn = NvtKitFacade.getValueFor("9947");
                Log.e("ListActivity", "qryCmdReturn:" + qryCmdReturn);
                return qryCmdReturn;
            } else {
                throw new IllegalStateException("Unexpected value: " + this.command);
            }
        }
    }
}
