/*
 * A list adapter that binds remote file items to rows showing name, time, size, lock icon,
 * thumbnail and video parameters, and that downloads a chosen file into the photo or video
 * directory behind a progress dialog. In selection mode, rows show checkboxes: checked positions
 * are kept in checkedStates, checked items in selectedItems, and changes are reported to the
 * SelectionListener. A single-thread executor runs a loop that takes tasks from taskQueue only
 * while the list is idle and busy is false. Downloads run in DownloadTask, which streams the URL
 * into the target file and publishes percent progress to downloadDialog. The global
 * MyApp.downloading flag turns off getView's cleanup of incomplete local files while a download
 * runs.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.LuckyCam.MyApp;
import com.tortetec.LuckyCam.ProgressDialog2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tortetec.LuckyCam.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadListAdapter extends BaseAdapter {
    private List<String> sectionTitles;//保存截取的title信息
    /**
     * The caller's list is held as passed in, so clearItems and removeItem change the caller's
     * list too.
     */
    private ArrayList<FileItem> items;
    //是否启用
    private boolean enabled = true;
    private boolean selectionMode = false;
    private ToastHelper toaster;
    private Context context;
    private List<HashMap<String, String>> extraInfos;//电影参数显示数据
    private Long fileSizeBytes;//具体文件大小，便于对比
    private SelectionListener listener;
    /**
     * The loader takes a task only while this is false, and resets it to false after each handled
     * task.
     */
    private AtomicBoolean busy;
    /**
     * The loader loop runs while this is true; stopLoading sets it to false.
     */
    private boolean loading;
    private ExecutorService executor;
    /**
     * Reset to false at the start of each download; onPostExecute reports success only while it is
     * false.
     */
    private boolean downloadCancelled = false;
    /**
     * Keyed by list position and seeded with false for every item at construction. removeItem
     * shifts the keys after the removed position.
     */
    private Map<Integer, Boolean> checkedStates;
    /**
     * Holds the items in the order they were checked. The SelectionListener receives this same
     * list object.
     */
    private List<FileItem> selectedItems;
    /**
     * Holds Integer list positions or Runnables for the loader, and is null after stopLoading.
     */
    private LinkedBlockingDeque<Object> taskQueue;
    private final String logTag;
    /**
     * A new dialog is created for each download click. Cancel, a failed download or a successful
     * finish dismisses it.
     */
    public ProgressDialog2 downloadDialog;
    private DownloadTask downloadTask;
    private File downloadFile;
    /**
     * While the list scrolls (a nonzero scroll state), the loader takes no tasks from the queue.
     */
    private int scrollState;

    /**
     * Every position starts unchecked. The loader starts before the caller can set the scroll
     * state or the listener.
     */
    public DownloadListAdapter(Context context, ArrayList<FileItem> items, List<HashMap<String, String>> extraInfos) {
        this.busy = new AtomicBoolean(false);
        this.loading = true;
        this.executor = Executors.newSingleThreadExecutor();
        this.checkedStates = new HashMap<>();
        this.selectedItems = new ArrayList<>();
        this.scrollState = 0;
        this.taskQueue = new LinkedBlockingDeque<>();
        this.logTag = DownloadListAdapter.class.getSimpleName();
        toaster = ToastHelper.getInstance();
        this.items = items;
        this.context = context;
        this.extraInfos = extraInfos;
        for (int i = 0; i < items.size(); i++) {
            checkedStates.put(i, false);
        }

        startLoader();
    }

    /**
     * Starts a thread whose run body is empty, so the thread ends at once.
     */
    private void startEmptyThread() {
        final Thread thread = new Thread() {
            @Override
            public void run() {
            }
        };
        thread.start();
    }

    /**
     * The loop exits at its next check of loading; shutdownNow interrupts a take that is waiting,
     * and the loader thread ends. Nulling the queue makes later enqueue calls do nothing.
     */
    public void stopLoading() {
        loading = false;

        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }
        executor.shutdownNow();
    }

    /**
     * Leaves checkedStates and selectedItems as they are; clearSelection clears those.
     */
    public void clearItems() {
        if (!items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * An empty list returns at once, and an out-of-range position throws from items.remove. Each
     * state after the removed position moves down one key. For example, with four items, removing
     * position 1 copies keys 2 and 3 into keys 1 and 2, then drops key 3.
     */
    public void removeItem(int position) {
        if (!items.isEmpty()) {
            selectedItems.remove(items.remove(position));
            for (int i = position; i < items.size(); i++) {
                checkedStates.put(i, checkedStates.get(i + 1));
            }
            checkedStates.remove(items.size());
            notifyDataSetChanged();
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        // Only the first listener is kept. The checkbox handler calls it on every user tap, so it
        // must be set before the user checks a box.
        if (this.listener == null)
            this.listener = listener;
    }

    /**
     * Takes AbsListView scroll states; the loader treats SCROLL_STATE_IDLE as not scrolling.
     */
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Selection mode is carried by the global MyApp.selectionMode flag, which getView reads. Rows
     * change only when rebound.
     */
    public void enterSelectionMode() {
        selectionMode = true;
        MyApp.selectionMode = true;
    }

    public void startLoader() {

        Log.d(logTag, "startLoading: ");
        // The loop runs on the adapter's single-thread executor. A second call queues another
        // loop, which starts only after the first one ends.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (loading) {
                    try {
                        // While scrolling or busy, nothing is taken and the loop checks again at
                        // once.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !busy.get()) {
                            // Blocks until a task arrives. The shutdownNow in stopLoading
                            // interrupts this wait, and the catch below lets the loop recheck
                            // loading.
                            Object task = taskQueue.take();

                            boolean shouldLoad;

                            if (task instanceof Integer) {
                                final int pos = (int) task;

                                // Positions past the end and null or locked items are skipped.
                                // Their continue also skips the busy reset.
                                if (pos >= items.size()) {
                                    continue;
                                }

                                FileItem item = items.get(pos);
                                shouldLoad = item != null && !item.isLocked();
                                if (!shouldLoad) {
                                    continue;
                                }
                            } else if (task instanceof Runnable) {
                                // The Runnable runs on the loader thread, not the UI thread.
                                Runnable runnable = (Runnable) task;
                                runnable.run();
                                Log.d(logTag, "run: start runnable");
                            }
                            busy.set(false);
                        }
                    } catch (InterruptedException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void clearQueue() {
        if (taskQueue != null)
            taskQueue.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // Only a newly inflated view looks up its child views. The holder is stored in the view's
        // tag, and a recycled view reuses it.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_file, null);
            holder = new ViewHolder();
            holder.titleView = view.findViewById(R.id.title);
            holder.sizeView = view.findViewById(R.id.size);
            holder.infoView = view.findViewById(R.id.tii);
            holder.durationView = view.findViewById(R.id.movie_time);
            holder.typeTimeView = view.findViewById(R.id.type_time);
            holder.thumbView = view.findViewById(R.id.thumbImage);
            holder.resolutionView = view.findViewById(R.id.reslution);
            holder.downloadMovieButton = view.findViewById(R.id.dow_movie);
            holder.downloadPhotoButton = view.findViewById(R.id.dow_photo);
            holder.checkBox = view.findViewById(R.id.show_choose);
            holder.lockIcon = view.findViewById(R.id.iv_lock);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // With no items the row is returned unbound.
        if (items.isEmpty()) {
            return view;
        }

        FileItem item = items.get(position);

        //展示title
        if (null != sectionTitles) {
            // Titles are matched by position. A position past the end of sectionTitles keeps
            // whatever header the recycled row had.
            if (sectionTitles.size() != 0 && position < sectionTitles.size()) {
                if (sectionTitles.get(position) == null) {
                    holder.typeTimeView.setVisibility(View.GONE);
                } else {
                    holder.typeTimeView.setVisibility(View.VISIBLE);
                    holder.typeTimeView.setText(sectionTitles.get(position));

                }
            }
        }
        holder.titleView.setText(item.getName());
        holder.infoView.setText(item.getTime());
        // Attribute "33" marks a locked file.
        if ("33".equals(item.getAttr())) {//显示锁
            holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }

        // getSize must hold a decimal number. Otherwise Long.valueOf throws
        // NumberFormatException, which is not caught here.
        String sizeText = Formatter.formatFileSize(MyApp.getAppContext(), Long.valueOf(item.getSize()));
        if (!TextUtils.isEmpty(sizeText)) {
            holder.sizeView.setText(sizeText);
        }

        // The value from isSelected is overwritten at once by the stored state for this position,
        // and a missing key counts as unchecked.
        if (item.isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setChecked(checkedStates.get(position) != null ? checkedStates.get(position) : false);
        // A new listener replaces the old one on each bind. The isPressed check ignores
        // programmatic setChecked calls, including the one a recycled row's old listener would
        // see, so only user taps change the selection.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                // position is the value captured when this row was bound.
                checkedStates.put(position, isChecked);
                if (isChecked) {
                    selectedItems.add(items.get(position));
                } else {
                    selectedItems.remove(items.get(position));
                }
                listener.onSelectionChanged(selectedItems);
            }
        });

        // Outside selection mode, a name that AppConfig.contains matches against "JPG" gets the
        // photo button, and any other name gets the movie button.
        if (!MyApp.selectionMode) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
            Log.e("状态showCh2", selectionMode + "");
            if (AppConfig.contains(item.getName(), "JPG")) {//图片显示下载图片
                holder.downloadMovieButton.setVisibility(View.GONE);
                holder.downloadPhotoButton.setVisibility(View.VISIBLE);
            } else {
                holder.downloadMovieButton.setVisibility(View.VISIBLE);
                holder.downloadPhotoButton.setVisibility(View.GONE);
            }

        } else {
            Log.e("状态showCh1", selectionMode + "");
            holder.downloadMovieButton.setVisibility(View.GONE);
            holder.downloadPhotoButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        if (enabled) {
            holder.downloadMovieButton.setEnabled(true);
            holder.downloadPhotoButton.setEnabled(true);
        } else {
            holder.downloadMovieButton.setEnabled(false);
            holder.downloadPhotoButton.setEnabled(false);
        }
        // The click handler reads the position back from this tag.
        holder.downloadMovieButton.setTag(position);
        holder.downloadMovieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sizeText is the formatted size captured at bind time. A value of "0 M" or "0 B"
                // refuses the download as a bad file.
                if ("0 M".equals(sizeText) || "0 B".equals(sizeText)) {
                    toaster.show(context, Toast.LENGTH_SHORT, context.getString(R.string.bad_file));
                } else {
                    int pos = (int) v.getTag();
                    Log.e(logTag, "剩余空间:" + Formatter.formatFileSize(context, AppConfig.getFreeSpace()));
                    Log.e(logTag, "下载所需空间:" + Formatter.formatFileSize(context, Long.valueOf(items.get(pos).getSize())));
                    // The file size must be smaller than the free space, so an equal value is
                    // refused too.
                    if (Long.valueOf(items.get(pos).getSize()) >= AppConfig.getFreeSpace()) {
                        toaster.show(context, Toast.LENGTH_SHORT,
                                context.getString(R.string.not_enough_space));
                        return;
                    }

                    fileSizeBytes = Long.parseLong(items.get(pos).getSize());
                    // Sizes above Integer.MAX_VALUE are refused; for example, 3,000,000,000 bytes
                    // shows the large-file toast.
                    if (fileSizeBytes > Integer.MAX_VALUE) {
                        toaster.show(context, Toast.LENGTH_SHORT, context.getString(R.string.large_file));
                        return;
                    }
                    File target = new File(AppConfig.videoDir + "/" + items.get(pos).getName());
                    // Canonical-path check: a name that resolves outside videoDir, for example
                    // through "..", is refused.
                    if (!isInsideDir(String.valueOf(AppConfig.videoDir), target)) {
                        toaster.show(context, Toast.LENGTH_SHORT, context.getString(R.string.bad_file));
                        return;
                    }
                    // While downloading is true, getView skips its incomplete-file cleanup, so the
                    // file being written is not deleted on a rebind.
                    MyApp.downloading = true;
                    downloadCancelled = false;
                    // Records the target so the cancel listener, the error path and the media scan
                    // after success act on the same file.
                    downloadFile = target;
                    downloadDialog = new ProgressDialog2(context);
                    downloadDialog.setMessage(items.get(pos).getName());
                    downloadDialog.setTitle(R.string.dowload_title);
                    // The back key does not dismiss the dialog, so only the cancel listener ends
                    // it early.
                    downloadDialog.setCancelable(false);
                    downloadDialog.setSecondaryProgress(1);
                    downloadDialog.setMax(100);
                    // cancel(true) interrupts the background thread. A cancelled AsyncTask does
                    // not call onPostExecute, so this listener clears MyApp.downloading and
                    // deletes the partial file.
                    downloadDialog.setCancelListener(new ProgressDialog2.CancelListener() {
                        @Override
                        public void onCancel() {
                            MyApp.downloading = false;
                            downloadTask.cancel(true);
                            downloadTask = null;
                            downloadFile.delete();
                            downloadDialog.dismiss();
                        }
                    });
                    downloadDialog.show();
                    downloadTask = new DownloadTask();
                    downloadTask.execute(items.get(pos).getUrl(),
                            items.get(pos).getName());
                }
            }
        });

        // Follows the same steps as the movie button, but writes into photoDir and has no
        // Integer.MAX_VALUE size limit.
        holder.downloadPhotoButton.setTag(position);
        holder.downloadPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0 M".equals(sizeText) || "0 B".equals(sizeText)) {
                    toaster.show(context, Toast.LENGTH_SHORT, context.getString(R.string.bad_file));
                } else {
                    int pos = (int) v.getTag();
                    Log.e(logTag, "剩余空间:" + Formatter.formatFileSize(context, AppConfig.getFreeSpace()));
                    Log.e(logTag, "下载所需空间:" + Formatter.formatFileSize(context, Long.valueOf(items.get(pos).getSize())));
                    if (Long.valueOf(items.get(pos).getSize()) >= AppConfig.getFreeSpace()) {
                        toaster.show(context, Toast.LENGTH_SHORT,
                                context.getString(R.string.not_enough_space));
                        return;
                    }
                    File target = new File(AppConfig.photoDir + "/" + items.get(pos).getName());
                    if (!isInsideDir(String.valueOf(AppConfig.photoDir), target)) {
                        toaster.show(context, Toast.LENGTH_SHORT, context.getString(R.string.bad_file));
                        return;
                    }
                    MyApp.downloading = true;
                    downloadCancelled = false;
                    downloadFile = target;
                    downloadDialog = new ProgressDialog2(context);
                    downloadDialog.setMessage(items.get(pos).getName());
                    downloadDialog.setTitle(R.string.dowload_title);
                    downloadDialog.setCancelable(false);
                    downloadDialog.setSecondaryProgress(1);
                    downloadDialog.setMax(100);
                    downloadDialog.setCancelListener(new ProgressDialog2.CancelListener() {
                        @Override
                        public void onCancel() {
                            MyApp.downloading = false;
                            downloadTask.cancel(true);
                            downloadTask = null;
                            downloadFile.delete();
                            downloadDialog.dismiss();
                        }
                    });
                    downloadDialog.show();
                    downloadTask = new DownloadTask();
                    downloadTask.execute(items.get(pos).getUrl(),
                            items.get(pos).getName());
                }
            }
        });

        // While no download runs, a local copy that exists is checked against the listed size with
        // AppConfig.isComplete. A complete copy hides both buttons; an incomplete one shows them
        // and is deleted.
        if (!MyApp.downloading) {
            File localFile = AppConfig.localFile(item.getName());
            Log.e("DownloadAdapter2", "AlbumListAdapter" + localFile.getPath());
            if (localFile.exists()) {
                if (AppConfig.isComplete(MyApp.getAppContext(), localFile,
                        item.getSize())) {
                    holder.downloadMovieButton.setVisibility(View.GONE);
                    holder.downloadPhotoButton.setVisibility(View.GONE);
                } else {
                    holder.downloadMovieButton.setVisibility(View.VISIBLE);
                    holder.downloadPhotoButton.setVisibility(View.VISIBLE);

                    localFile.delete();
                }
            }
        }
        // The thumbnail URL is the decoded item URL with a fixed query appended.
        Glide.with(context).load(Uri.decode(item.getUrl()) + "?custom=1&cmd=4001")
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.placeholder).into(holder.thumbView);

        try {
            // extraInfos is matched to the list by position. Each entry's "String" value holds
            // comma-separated fields.
            if (extraInfos.size() != 0) {
                String strInfo = extraInfos.get(position).get("String");

                //分辨率、帧率、拍摄时长
                if (strInfo.contains("FrameRate")) {
                    String[] arrParams = strInfo.split(",");
                    String strResolution = arrParams[0];
                    String strFrameSize = arrParams[1];
                    String strFrameRate = arrParams[2];
                    String strSeconds = arrParams[3];

                    // Photos, judged by a .jpg or .JPG URL ending, hide the resolution and
                    // duration views.
                    if (item.getUrl().endsWith(".jpg") || item.getUrl().endsWith(".JPG")) {
                        holder.resolutionView.setVisibility(View.GONE);
                        holder.durationView.setVisibility(View.GONE);
                    } else {
                        holder.resolutionView.setVisibility(View.VISIBLE);
                        holder.durationView.setVisibility(View.VISIBLE);
                        Pattern p = Pattern.compile("[^0-9]");
                        Matcher m = p.matcher(strResolution);
                        Matcher m2 = p.matcher(strFrameSize);
                        Matcher m3 = p.matcher(strFrameRate);
                        Matcher m4 = p.matcher(strSeconds);
                        //格式化显示分辨率和帧率
                        holder.resolutionView.setText(m.replaceAll("").trim() + "x" + m2.replaceAll("").trim() + " p" + m3.replaceAll("").trim());
                        int i = Integer.parseInt(m4.replaceAll("").trim());
                        holder.durationView.setText(new StringBuilder()
                                .append(String.format("%02d", (i / 60))).append(":").append(String.format("%02d", (i % 60))));
                        //设置时间

                    }
                } else {
                    String[] arrParams = strInfo.split(",");
                    String strResolution = arrParams[0];
                    String strFrameSize = arrParams[1];
                    String strSeconds = arrParams[2];

                    if (item.getUrl().endsWith(".jpg") || item.getUrl().endsWith(".JPG")) {
                        holder.resolutionView.setVisibility(View.GONE);
                        holder.durationView.setVisibility(View.GONE);
                    } else {
                        holder.resolutionView.setVisibility(View.VISIBLE);
                        holder.durationView.setVisibility(View.VISIBLE);
                        Pattern p = Pattern.compile("[^0-9]");
                        Matcher m = p.matcher(strResolution);
                        Matcher m2 = p.matcher(strFrameSize);
                        Matcher m4 = p.matcher(strSeconds);
                        //格式化显示
                        holder.resolutionView.setText(m.replaceAll("").trim() + "x" + m2.replaceAll("").trim());
                        int i = Integer.parseInt(m4.replaceAll("").trim());
                        holder.durationView.setText(new StringBuilder()
                                .append(String.format("%02d", (i / 60))).append(":").append(String.format("%02d", (i % 60))));

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports the same value, so disableItems makes the whole list unclickable.
        return enabled;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public synchronized void enqueue(Object object) {
        // Reads the field once, so the null check and the add use the same queue. After
        // stopLoading, new tasks are dropped.
        LinkedBlockingDeque<Object> taskQueue = this.taskQueue;

        if (taskQueue != null) {
            taskQueue.add(object);
            Log.d(logTag, "add: " + object);
        }
    }

    public void clearSelection() {
        // Afterwards getView treats every position as unchecked. The listener is not called and
        // the rows are not rebound.
        checkedStates.clear();
        selectedItems.clear();
    }

    public void disableItems() {
        enabled = false;
        notifyDataSetChanged();
    }

    public void enableItems() {
        enabled = true;
        notifyDataSetChanged();
    }

    /**
     * An empty selection returns false.
     */
    public boolean hasLockedItemSelected() {
        for (FileItem item : selectedItems) {
            if (item.isLocked()) return true;
        }
        return false;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The base gets a
     * trailing separator, so with base "/a/photos" the file "/a/photos2/x" does not count as
     * inside. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Neither clears the selection nor rebinds the rows.
     */
    public void exitSelectionMode() {

        selectionMode = false;

        MyApp.selectionMode = false;
    }

    public interface SelectionListener {
        void onSelectionChanged(List<FileItem> selectedItems);
    }

    /**
     * Takes the URL and file name as its two parameters. Progress values are percent strings.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        private String fileName;

        /**
         * Chooses the directory from the name as doInBackground does, and deletes the file only if
         * it lies inside that directory.
         */
        public void deletePartialFile() {
            if (AppConfig.contains(fileName, "JPG")) {
                File file = new File(AppConfig.photoDir + "/" + fileName);
                if (isInsideDir(String.valueOf(AppConfig.photoDir), file) && file.exists()) file.delete();
            } else {
                File file = new File(AppConfig.videoDir + "/" + fileName);
                if (isInsideDir(String.valueOf(AppConfig.videoDir), file) && file.exists()) file.delete();
            }
        }

        @Override
        protected String doInBackground(String... param) {
            String link = param[0];
            AppConfig.prepareDirs();
            FileOutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                String name = param[1];
                // Saved for deletePartialFile.
                fileName = name;
                URL url = new URL(link);
                URLConnection urlConnection = url.openConnection();
                // Request headers must be set before connect.
                urlConnection.setRequestProperty("Range", "bytes=-");
                urlConnection.connect();
                // getContentLength returns an int, or -1 when the length is unknown.
                int fileLength = urlConnection.getContentLength();
                String pathName;//下载路径
                String baseDir;
                if (AppConfig.contains(name, "JPG")) {
                    baseDir = String.valueOf(AppConfig.photoDir);
                    pathName = AppConfig.photoDir + "/" + name;
                } else {
                    baseDir = String.valueOf(AppConfig.videoDir);
                    pathName = AppConfig.videoDir + "/" + name;
                }
                if (!isInsideDir(baseDir, new File(pathName))) {
                    throw new IOException("Invalid file name: " + name);
                }
                // Opens the file in append mode, so existing bytes in the file stay and the
                // download is written after them.
                outputStream = new FileOutputStream(pathName, true);
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                byte[] buffer = new byte[8192];
                int bufferLength;
                long total = 0;
                long lastPublished = System.currentTimeMillis();
                long lastPublishedValue = 0;
                long now;
                // Progress is published at most every 50 ms for files under 10 MiB, otherwise
                // every 500 ms. Percent is total*100/fileLength; for example, 5 MiB of 20 MiB
                // gives 25. getContentLength returns -1 when the length is unknown, and then no
                // progress is published.
                int updateInterval = fileLength < 10 * 1024 * 1024 ? 50 : 500;
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    // Cancellation is checked after each read. A break still flushes and closes
                    // both streams and returns normally.
                    if (isCancelled()) break;
                    total += bufferLength;
                    outputStream.write(buffer, 0, bufferLength);
                    now = System.currentTimeMillis();

                    if (fileLength > 0 && now - lastPublished >= updateInterval) {
                        lastPublished = now;
                        lastPublishedValue = (int) (total * 100 / fileLength);
                        publishProgress(String.valueOf(lastPublishedValue));
                        Log.e("progress", lastPublishedValue + "");
                    }
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                Log.e(logTag, "Error: " + e.getMessage());
                try {
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException ignored) {
                }
                downloadDialog.dismiss();
                downloadFile.delete();
                cancel(true);

                if (e.toString().contains("No space left on device")) {
                    toaster.show(context, Toast.LENGTH_SHORT, context.getString(R.string.not_enough_space));
                } else if (e.toString().contains("thread interrupted")) {
                    toaster.show(context, Toast.LENGTH_SHORT, context.getString(R.string.dowload_interrupted));
                } else {
                    toaster.show(context, Toast.LENGTH_SHORT, context.getString(R.string.muti_dowload_excepyion));
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            if (!downloadCancelled) {
                toaster.show(context, Toast.LENGTH_SHORT, context.getString(R.string.toast_download_success));
                downloadDialog.dismiss();
                MyApp.downloading = false;
                AppConfig.scanFile(downloadFile, context);
                notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is the percent string passed to publishProgress.
            downloadDialog.setProgressValue(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadDialog.setProgressValue(0);
        }
    }

    /**
     * Group headers come from the first space-separated token of each item's time. A token seen
     * before becomes null, so only its first row shows a header: tokens A, A, B give ["A", null,
     * "B"]. Items whose time has no token add no entry, which shifts later titles against
     * positions.
     */
    public void computeSectionTitles(ArrayList<FileItem> itemslist) {

        List<String> tokens = new ArrayList<>();
        // The list is replaced on each call. getView reads the new titles only when rows are next
        // bound.
        sectionTitles = new ArrayList<>();
        if (itemslist.size() != 0) {
            for (int i = 0; i < itemslist.size(); i++) {
                FileItem fileItem = itemslist.get(i);
                String time = fileItem.getTime();
                // Finds the first run of characters that are not spaces.
                Matcher m = Pattern.compile("[^ ]+").matcher(time);
                if (m.find()) {  //取第一个非空格片段
                    tokens.add(m.group(0));
                }
            }
            for (String str : tokens) {
                if (sectionTitles.contains(str)) {
                    str = null;
                }
                sectionTitles.add(str);
                Log.e("排序", "str:" + str);
            }
        }


    }

    /**
     * Filled once per inflated row and kept in that view's tag.
     */
    public class ViewHolder {
        TextView titleView;//名称
        TextView sizeView;//大小
        TextView infoView;
        TextView durationView;//时长
        TextView typeTimeView;//type/time 作为组的title
        ImageView thumbView;//缩略图
        TextView resolutionView;//分辨率
        ImageView downloadMovieButton;//下载
        ImageView downloadPhotoButton;//下载
        CheckBox checkBox;//选择框
        ImageView lockIcon;//锁

    }


}
