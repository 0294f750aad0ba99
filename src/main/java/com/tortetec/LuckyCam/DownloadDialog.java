/*
 * Downloads a list of files over HTTP with xUtils, one list row per file, and shows each row's
 * state and progress. The constructor and updateList turn DownloadInfo entries into DownloadItem
 * rows. show starts one GET per row on a shared executor and keeps, by row index, each request's
 * Cancelable and a temp File under the key "file_"+index. Each DownloadCallback updates its own
 * row and counts finished requests, and when the count reaches the row count it posts "finish" on
 * EventBus. Tapping a row cancels that request, cancelAll cancels every request and deletes
 * incomplete files, and dismiss clears the per-session state.
 */
package com.tortetec.LuckyCam;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tortetec.adapter.DownloadAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

import unnamed.AppConfig;
import unnamed.DownloadInfo;
import unnamed.DownloadItem;
import de.greenrobot.event.EventBus;
import unnamed.ToastHelper;

public class DownloadDialog extends AlertDialog {
    private final String tag = DownloadDialog.class.getSimpleName();
    private Context context;
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private ToastHelper toastHelper;
    /**
     * Row i here matches cancelables.get(i), the "file_"+i key and the callback built with
     * position i. All of them are filled in the same loop pass.
     */
    private List<DownloadItem> items = new ArrayList<>();
    private List<Callback.Cancelable> cancelables = new ArrayList<>();
    private Map<String, File> downloadFiles = new HashMap<>();
    /**
     * Raised once per row by success, error or cancel, and compared with items.size() to detect
     * the end of the batch.
     */
    private int completedCount = 0;
    private static final int THREAD_COUNT = 3;
    /**
     * Three threads, so at most three downloads run at once and the rest wait their turn.
     */
    private final Executor executor = new PriorityExecutor(THREAD_COUNT, true);
    private List<DownloadInfo> downloadInfos;

    public DownloadDialog(Context context, List<DownloadInfo> downloadInfos) {
        super(context);
        this.context = context;
        this.downloadInfos = downloadInfos;
        loadItems(downloadInfos);
    }

    private boolean isAllDone() {
        // For example, with three rows, two successes and one error bring the count to 3 and this
        // returns true.
        return completedCount == items.size();
    }

    private void startDownloads() {
        // With no rows nothing starts, so no callback runs and "finish" is never posted.
        if (items == null || items.size() == 0)
            return;

        // onCreate attaches no adapter, so one is built on the first show. dismiss sets it back to
        // null, so the next show builds a new one.
        if (adapter == null) {
            adapter = new DownloadAdapter(getContext(), items);
            adapter.setListener(itemListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        for (int i = 0; i < items.size(); i++) {
            DownloadInfo info = items.get(i).getInfo();
            // Each callback keeps its row index, and all of its updates go to that row.
            Callback.CommonCallback<File> callback = new DownloadCallback(i);

            RequestParams params =new RequestParams(info.getUrl());
            params.setAutoResume(false);
            // With resume and rename both off, the request writes to the save path set below as
            // given.
            params.setAutoRename(false);

            // on Android 11+ the file is downloaded into the app cache and copied to the public folder later
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                params.setSaveFilePath(context.getExternalCacheDir()+ File.separator+info.getName());
            } else {
                params.setSaveFilePath(info.getPath());
            }
            params.setExecutor(executor);
            params.setCancelFast(false);

            // The call returns at once. Results arrive later through the callback.
            final Callback.Cancelable cancelable = x.http().get(params, callback);

            cancelables.add(cancelable);
            // The temp path is the save name plus ".tmp". Above Q it sits in the cache directory.
            // Otherwise it goes in the photo folder when the name contains uppercase "JPG", and in
            // the video folder for any other name. For example, on Android 10 "A001.JPG" gives
            // photoDir + "/A001.JPG.tmp".
            String tempFilePath=null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                tempFilePath=context.getExternalCacheDir()+ File.separator+info.getName() + ".tmp";
            } else if (info.getName().contains("JPG")) {
                tempFilePath = AppConfig.photoDir  + "/"  + info.getName() + ".tmp";
            } else {
                tempFilePath =
                        AppConfig.videoDir
                                + "/"
                                + info.getName() + ".tmp";
            }


            // An existing entry is kept, so a second show without a dismiss leaves the file
            // recorded first.
            if (downloadFiles.get("file_" + i) == null) {
                File tmpFile = new File(tempFilePath);
                downloadFiles.put("file_" + i, tmpFile);
            }
        }
    }

    private void loadItems(List<DownloadInfo> list) {
        if (list == null || list.size() == 0)
            return;

        // Each call replaces all rows. A null or empty list returns before this point and keeps
        // the previous rows.
        items.clear();
        for (int i = 0; i < list.size(); i++) {
            DownloadItem item = new DownloadItem(list.get(i));
            items.add(item);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This only resets state for the next show and does not cancel requests that are still
        // running. cancelAll does that.
        adapter = null;
        items.clear();
        cancelables.clear();
        downloadFiles.clear();
        completedCount = 0;
    }

    /**
     * Expected sizes are read by index from the items shown, the list last given to the
     * constructor or updateList. Every index is checked, also after a tapped row dropped its entry.
     */
    public void cancelAll() {
        // Requests are cancelled first, and then the incomplete files are deleted.
        int len = cancelables.size();
        for (int i = 0; i < len; i++) {
            Callback.Cancelable cancelable = cancelables.get(i);
            if (cancelable != null) {
                cancelable.cancel();
            } else {
                Log.e(tag, "Get null HttpHandler while canceling download!");
            }
        }

        len = items.size();
        for (int i = 0; i < len; i++) {
            File file = downloadFiles.get("file_" + i);
            // A file is deleted only when AppConfig.isComplete reports it does not match the
            // expected size, so finished files stay.
            if (file != null && !AppConfig.isComplete(context, file, items.get(i).getInfo().getSize())) {
                downloadFiles.get("file_" + i).delete();
                Log.e(tag, "delete files : " + i);
            }
        }
    }

    public void updateList(List<DownloadInfo> list) {
        // While the dialog shows, the list is left alone so running callbacks keep pointing at
        // their own rows.
        if (isShowing())
            return;

        loadItems(list);
    }

    private class DownloadCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File>, Callback.Cancelable {
        private int position;

        public DownloadCallback(int position) {
            this.position = position;
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // cancelAll then dismiss (which clears items) ends requests that still report here.
            if (position >= items.size()) return;
            // Row states set in this class are 0 started, 1 loading, 2 cancelled, 3 done and 4
            // failed.
            items.get(position).setState(2);
            adapter.notifyItemChanged(position);
            completedCount++;

            if (isAllDone())
                EventBus.getDefault().post("finish");
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            items.get(position).setState(0);
            adapter.notifyItemChanged(position);
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            items.get(position).setState(1);
            // The product is computed in long before the int cast. For example, 512 of 2048 bytes
            // gives 25.
            items.get(position).setProgress((int) (current * 100 / total));
            adapter.notifyItemChanged(position);
        }

        @Override
        public void onSuccess(File result) {
            AppConfig.onDownloadSuccess();

            // a 128-byte response is treated as a failed download
            if (result != null && result.length()==128){
                Log.e(tag, "onSuccess:128 128异常");

                items.get(position).setState(4);
                adapter.notifyItemChanged(position);

                // The row ends as failed (state 4) but is still counted below, and no error toast
                // is shown.
                result.delete();

            } else {
                // On Android 11+ the result is the cache file. It is copied into the photo or
                // video folder, scanned, then deleted from the cache. A failed copy drops its
                // partial copy, keeps the cache file and ends the item as onError does.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    String copyFileName = result.getName();
                    String copyPath;
                    File destFile;
                    // Unlike the temp-path choice, this check also accepts lowercase "jpg".
                    if (copyFileName.contains("JPG") || copyFileName.contains("jpg")) {
                        copyPath = AppConfig.photoDir;
                    } else {
                        copyPath = AppConfig.videoDir;
                    }

                    // java.nio.file.Files needs API 26, and this branch runs only above Q.
                    // try-with-resources closes the stream before the catch runs.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(copyPath + File.separator + copyFileName)) {
                        long copy = Files.copy(result.toPath(), fileOutputStream);

                        destFile = new File(copyPath + File.separator + copyFileName);
                        // The media scan is run on the public copy, not on the cache file.
                        AppConfig.scanFile(destFile,context);
                        Log.e(tag, "onSuccess copy: " + copy);
                    } catch (IOException e) {
                        e.printStackTrace();
                        new File(copyPath + File.separator + copyFileName).delete();
                        // onError counts the row and shows a toast. The return skips the counting
                        // below, so the row is counted once.
                        onError(e, false);
                        return;
                    }


                    // The cache file is removed only after its copy has succeeded.
                    if (result.exists()) {
                        boolean delete = result.delete();
                        Log.e(tag, "onSuccess result delete: " + delete);
                    }
                }else {
                    AppConfig.scanFile(result, context);
                }

                items.get(position).setState(3);
                items.get(position).setProgress(100);
                adapter.notifyItemChanged(position);
            }
            completedCount++;

            if (isAllDone()) {
                // The success toast appears only when the last row to end succeeded. If the last
                // one to end failed, onError posts "finish" without this toast.
                toastHelper.show(MyApp.appContext, Toast.LENGTH_SHORT, MyApp.appContext.getString(R.string.toast_download_success));
                EventBus.getDefault().post("finish");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.e(tag,"onError:"+ex.toString());
            if (position >= items.size()) return;
            items.get(position).setState(4);
            adapter.notifyItemChanged(position);
            completedCount++;

            if (isAllDone())
                EventBus.getDefault().post("finish");

            // Every failed row shows one toast. The out-of-space message is chosen by matching the
            // exception text.
            if (ex.toString().contains("No space left on device")) {
                toastHelper.show(getContext(), Toast.LENGTH_SHORT, getContext().getString(R.string.not_enough_space));
            } else toastHelper.show(getContext(), Toast.LENGTH_SHORT, getContext().getString(R.string.muti_dowload_excepyion));
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void cancel() {
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        toastHelper = ToastHelper.getInstance();
        recyclerView = findViewById(R.id.dialog_recycler);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate first, so recyclerView exists before startDownloads attaches
        // the adapter.
        startDownloads();
    }

    private final DownloadAdapter.OnItemClickListener itemListener = new DownloadAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // After dismiss has cleared cancelables, every tap falls to the log branch.
            if (position >= 0 && position < cancelables.size()) {
                Callback.Cancelable cancelable = cancelables.get(position);
                if (cancelable != null) {
                    cancelable.cancel();
                    File file = downloadFiles.get("file_" + position);
                    if (file != null){
                        if (!AppConfig.isComplete(context, file, items.get(position).getInfo().getSize())) {
                            downloadFiles.get("file_" + position).delete();
                            Log.e(tag, "delete file : " + position);
                        }

                        // The key is removed whether or not the file was deleted, so a later
                        // cancelAll leaves this row's file untouched.
                        downloadFiles.remove("file_" + position);
                    }
                } else {
                    Log.e(tag, "Get null HttpHandler while canceling download!");
                }
            } else {
                Log.e(tag, "Get empty HttpHandler list while canceling download!");
            }
        }
    };
}
