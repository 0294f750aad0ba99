/*
 * Tests of ListActivity, the screen listing the camera's files, run under Robolectric against the
 * camera that CameraRule serves. setUp clears the static flags in MyApp and AppConfig and empties
 * the phone's video and photo folders, so no test sees another test's state. add and addThree put
 * sized, dated files on the camera. open builds the activity and waits until the ListView holds
 * the expected rows. The tests then click views and read rows, toasts, started intents and the
 * requests the camera logged. tearDown takes the activity through pause, stop and destroy so its
 * threads and sockets end before the next test.
 */
package com.tortetec.LuckyCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;

/** The camera's files (ListActivity) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ListActivityTest {
    /** The camera lists by name, which differs from the time order the screen sorts by. */
    private static final String OLD = "MOVI0001.MP4", PHOTO = "IMAG0002.JPG", NEW = "MOVI0003.MP4";

    /**
     * CameraRule supplies the camera the activity talks to: its request log, locked and copied
     * names, notification clients, reply delay, and rule.folder, where addFile puts the camera's
     * files.
     */
    @Rule public CameraRule rule = new CameraRule();
    private ActivityController<ListActivity> controller;
    private ListActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // Drops the Glide singleton, so each test's thumbnail loads start from a fresh instance.
        Glide.tearDown();
        // These statics live as long as the JVM, so a value left by an earlier test would carry
        // into this one.
        MyApp.downloading = MyApp.downloadStarted = MyApp.selectionMode = false;
        // dualStorage stays off unless a test turns it on after setUp; the copy tests do so to
        // show iv_copy.
        AppConfig.dualStorage = AppConfig.devicePopupEnabled = false;
        for (String dir : new String[]{AppConfig.videoDir, AppConfig.photoDir}) {
            // listFiles gives null for a missing folder, which the loop condition guards; only
            // top-level entries are removed.
            File[] old = new File(dir).listFiles();
            for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        }
        // Recreates the folders; failedCopyIntoFolderFails calls it again after swapping videoDir
        // for a plain file.
        AppConfig.prepareDirs();
    }

    @After
    public void tearDown() {
        // controller is null when the test opened nothing or already destroyed its own activity,
        // as backOrDestroyEndsTheLoaderThread does, so nothing is destroyed twice.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A camera file of that size, made (sparse) on day 1..3 of January 2024 at that hour. */
    private File add(String name, long size, int day, int hour) throws IOException {
        // The file is made empty and then lengthened, so the 1 GiB and multi-GiB files of the size
        // tests cost no write time.
        File f = rule.addFile(name, 0);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        // Month 0 is January; lastModified is the time the rows sort by, and the date header shows
        // its day, e.g. day 2 hour 10 becomes 2024/01/02.
        f.setLastModified(new java.util.GregorianCalendar(2024, 0, day, hour, 0).getTimeInMillis());
        return f;
    }

    private void addThree() throws IOException {
        // addThree gives OLD at Jan 1 08:00, PHOTO at Jan 2 09:00 and NEW at Jan 2 10:00, so the
        // screen shows NEW, PHOTO, OLD: rows 0, 1 and 2 in the tests below.
        add(OLD, 3000, 1, 8);
        add(PHOTO, 2048, 2, 9);
        add(NEW, 5000, 2, 10);
    }

    /** Opens the list as MainActivity does (no extras) and waits for its rows. */
    private void open(int rows) {
        open(new Intent(MyApp.getAppContext(), ListActivity.class), rows);
    }

    private void open(Intent intent, int rows) {
        controller = Robolectric.buildActivity(ListActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.custom_list);
        // A ListView only creates children for rows that fit; the h1000dp qualifier makes the
        // screen tall enough that the child count equals the row count.
        CameraRule.runUntil("rows", () -> list.getChildCount() == rows);
    }

    private View row(int i) {
        return list.getChildAt(i);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Reads the laid-out children, so titles come in display order, not in the camera's
        // listing order.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(row(i), R.id.title));
        return titles;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // The condition is true from the start: the call is here for the looper work runUntil
        // does, not for a state to reach.
        CameraRule.runUntil("idle", () -> true);
    }

    /** Enters edit mode and ticks those rows as a finger does. */
    private void select(int... rows) {
        click(R.id.iv_edit);
        // Waits on row 0, so select needs at least one row on screen.
        CameraRule.runUntil("checkboxes", () -> row(0).findViewById(R.id.show_choose).getVisibility() == View.VISIBLE);
        for (int i : rows) {
            CheckBox box = row(i).findViewById(R.id.show_choose);
            // Pressed first, as a finger's tap is, so the adapter takes the click as the user's
            // choice.
            box.setPressed(true);
            box.performClick();
        }
    }

    private boolean toasted(int res) {
        // Only the latest toast is compared; an earlier toast that a later one replaced is not
        // seen.
        return activity.getString(res).equals(ShadowToast.getTextOfLatestToast());
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean has(String request) {
        // A substring match over every logged request, so has("cmd=4003") is true for a delete of
        // any file.
        return rule.camera.requests.stream().anyMatch(r -> r.contains(request));
    }

    @Test
    public void opensNewestFirst() throws IOException {
        addThree();
        // A zero-byte file dated Jan 3 would be the newest row, yet only three rows are expected,
        // so empty files are left out.
        add("MOVI0004.MP4", 0, 3, 0);
        rule.camera.locked.add(NEW);
        // MainActivity's file button starts ListActivity and finishes itself; the list is then
        // opened with that very intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CompoundButton) main.findViewById(R.id.main_rg_file)).setChecked(true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());

        open(intent, 3);
        assertEquals(Arrays.asList(NEW, PHOTO, OLD), titles());
        assertEquals("2024/01/02", text(row(0), R.id.type_time));
        // PHOTO shares NEW's day, so its date header is hidden; OLD starts a new day and shows its
        // own.
        assertEquals(View.GONE, row(1).findViewById(R.id.type_time).getVisibility());
        assertEquals("2024/01/01", text(row(2), R.id.type_time));
        assertEquals(Formatter.formatFileSize(activity, 2048), text(row(1), R.id.size));
        // NEW was marked locked on the camera, so only its row shows the lock icon.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.iv_lock).getVisibility());
        assertTrue(has("cmd=3024") && has("cmd=3001&par=2") && has("cmd=3015"));
        // Thumbnails load after the rows, one request per file on its own folder path, so this
        // waits rather than asserts.
        CameraRule.runUntil("thumbnails", () -> has("/CARDV/MOVIE/" + NEW + "?custom=1&cmd=4001")
                && has("/CARDV/PHOTO/" + PHOTO + "?custom=1&cmd=4001"));
    }

    @Test
    public void failedListShowsErrorHint() throws IOException {
        add(OLD, 3000, 1, 8);
        open(1);
        // With the camera stopped, the reload the movie tab asks for fails.
        rule.camera.stop();
        click(R.id.button_movie);
        CameraRule.runUntil("error_hint", () -> toasted(R.string.error_hint));
        // A failed reload empties the list instead of keeping the rows that were shown.
        CameraRule.runUntil("empty list", () -> list.getChildCount() == 0);
    }

    @Test
    public void tabsFilter() throws IOException {
        addThree();
        open(3);
        click(R.id.button_movie);
        CameraRule.runUntil("videos", () -> titles().equals(Arrays.asList(NEW, OLD)));
        View movieTab = activity.findViewById(R.id.button_movie);
        // The selected tab stops taking clicks and gets the selected colour.
        assertFalse(movieTab.isClickable());
        assertEquals(Color.parseColor("#32303d"), ((ColorDrawable) movieTab.getBackground()).getColor());
        click(R.id.button_photo);
        CameraRule.runUntil("photos", () -> titles().equals(Arrays.asList(PHOTO)));
        click(R.id.file_all);
        CameraRule.runUntil("all", () -> list.getChildCount() == 3);
    }

    @Test
    public void reloadChangesRowsOnUiThread() throws Exception {
        addThree();
        open(3);
        // No looper run follows this click, so the reload's UI-thread part is still pending when
        // the latch is checked.
        activity.findViewById(R.id.button_movie).performClick();
        java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
        // Queued on the adapter's worker behind the reload the click asked for, so the latch opens
        // once the worker has passed it.
        activity.fileAdapter.enqueue((Runnable) loaded::countDown);
        assertTrue(loaded.await(20, java.util.concurrent.TimeUnit.SECONDS));
        // the worker is done: until the UI thread takes the reload, the adapter keeps the rows shown
        assertEquals(list.getCount(), activity.fileAdapter.getCount());
        CameraRule.runUntil("videos", () -> titles().equals(Arrays.asList(NEW, OLD)));
    }

    @Test
    public void tapOpensPlayerOrGallery() throws IOException {
        addThree();
        // A phone copy of the photo with the camera's size; the gallery intent then carries this
        // local path as its url.
        java.nio.file.Files.write(new File(AppConfig.photoDir, PHOTO).toPath(), new byte[2048]);
        open(3);
        // Row 0 is NEW, the newest video.
        list.performItemClick(row(0), 0, 0);
        Intent video = started();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        Bundle extras = video.getExtras();
        // path uses the camera's A:\CARDV\MOVIE form, while url is the HTTP address of the same
        // file on the camera host.
        assertEquals("A:\\CARDV\\MOVIE\\" + NEW, extras.getString("path"));
        assertEquals("http://" + AppConfig.getHost() + "/CARDV/MOVIE/" + NEW, extras.getString("url"));
        assertEquals("list", extras.getString("type"));
        // size is the byte count as a string.
        assertEquals("5000", extras.getString("size"));
        assertTrue(extras.getBoolean("isLive"));

        list.performItemClick(row(1), 1, 1);
        Intent photo = started();
        assertEquals(GalleryActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(AppConfig.photoDir + "/" + PHOTO, photo.getStringExtra("url"));
        assertEquals("A:\\CARDV\\PHOTO\\" + PHOTO, photo.getStringExtra("path"));
        // position is the row's index in the whole list; counted among photos alone, the only
        // photo would be 0.
        assertEquals(1, photo.getIntExtra("position", -1));
    }

    @Test
    public void rowIconDownloads() throws IOException {
        add(OLD, 300000, 1, 8);
        add(PHOTO, 2048, 2, 9);
        open(2);
        // PHOTO is newer, so OLD is row 1.
        row(1).findViewById(R.id.dow_movie).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog2 && dialog.isShowing());
        // The progress dialog names the file it is fetching.
        assertEquals(OLD, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        CameraRule.runUntil("success", () -> toasted(R.string.toast_download_success) && !dialog.isShowing());
        assertEquals(300000, new File(AppConfig.videoDir, OLD).length());
        // Once a phone copy exists, the row's download icon is hidden.
        CameraRule.runUntil("icon hidden", () -> row(1).findViewById(R.id.dow_movie).getVisibility() == View.GONE);

        row(0).findViewById(R.id.dow_photo).performClick();
        // The photo row has its own icon, dow_photo; the wait ends only when MyApp.downloading is
        // back to false.
        CameraRule.runUntil("photo", () -> new File(AppConfig.photoDir, PHOTO).length() == 2048 && !MyApp.downloading);
    }

    @Test
    public void cancelDeletesPartialFile() throws IOException {
        // At 1 GiB the download is still running when the partial file appears.
        add(OLD, 1L << 30, 1, 8);
        open(1);
        row(0).findViewById(R.id.dow_movie).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        File file = new File(AppConfig.videoDir, OLD);
        CameraRule.runUntil("partial file", () -> file.length() > 0);
        dialog.findViewById(R.id.cancel_button).performClick();
        // No wait follows the cancel click, so closing the dialog, deleting the partial file and
        // clearing MyApp.downloading all happen within it.
        assertFalse(dialog.isShowing());
        assertFalse(file.exists());
        assertFalse(MyApp.downloading);
    }

    @Test
    public void sizeChecks() throws IOException {
        // OLD is 1 GiB more than the free space and so can never fit; NEW is exactly 2 GiB. Row 1
        // is OLD, row 0 is NEW.
        add(OLD, AppConfig.getFreeSpace() + (1L << 30), 1, 8);
        add(NEW, (1L << 31), 2, 8);
        open(2);
        row(1).findViewById(R.id.dow_movie).performClick();
        assertTrue(toasted(R.string.not_enough_space));
        row(0).findViewById(R.id.dow_movie).performClick();
        // the free space is checked first: large_file shows only where more than 2 GiB are free
        assertTrue(toasted((1L << 31) >= AppConfig.getFreeSpace() ? R.string.not_enough_space : R.string.large_file));
        // Neither refusal opens a progress dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog2);
    }

    /** Records each status text the download dialog's rows show, through the adapter's own binding. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List<Set<String>> watchDownloadRows(Dialog dialog, int rows) {
        // The observer must be registered before the rows change, since it sees only the
        // notifications sent after this call.
        RecyclerView recycler = dialog.findViewById(R.id.dialog_recycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<Set<String>> seen = new ArrayList<>();
        // One set per dialog row; a LinkedHashSet keeps the order statuses first appear in and
        // counts a repeated status once.
        for (int i = 0; i < rows; i++) seen.add(new LinkedHashSet<>());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                // Binds a fresh holder through the adapter itself, so the text read is what the
                // row would show at that moment; only the first position of each changed range is
                // recorded.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(start));
                adapter.bindViewHolder(holder, start);
                seen.get(start).add(text(holder.itemView, R.id.down_start));
            }
        });
        return seen;
    }

    @Test
    public void downloadMany() throws IOException {
        add(OLD, 200000, 1, 8);
        add(PHOTO, 3000, 2, 9);
        open(2);
        // Row 0 is PHOTO and row 1 is OLD; both go into one multi-file download.
        select(0, 1);
        activity.findViewById(R.id.iv_dow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadDialog && dialog.isShowing());
        List<Set<String>> seen = watchDownloadRows(dialog, 2);
        CameraRule.runUntil("finish", () -> !dialog.isShowing());
        assertTrue(toasted(R.string.toast_download_success));
        assertEquals(200000, new File(AppConfig.videoDir, OLD).length());
        assertEquals(3000, new File(AppConfig.photoDir, PHOTO).length());
        List<String> states = Arrays.asList(activity.getString(R.string.wait_download),
                activity.getString(R.string.downloding_download), activity.getString(R.string.finish_download));
        // Each row must pass through waiting, downloading and finished, in that order.
        assertEquals(states, new ArrayList<>(seen.get(0)));
        assertEquals(states, new ArrayList<>(seen.get(1)));
        // Edit mode has ended once the batch finishes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_edit).getVisibility());
    }

    @Test
    public void download128BytesFails() throws IOException {
        add(OLD, 128, 1, 8);
        open(1);
        select(0);
        activity.findViewById(R.id.iv_dow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Set<String>> seen = watchDownloadRows(dialog, 1);
        CameraRule.runUntil("finish", () -> !dialog.isShowing());
        assertTrue(seen.get(0).contains(activity.getString(R.string.download_failure)));
        // The failed file leaves no local copy behind.
        assertFalse(new File(AppConfig.videoDir, OLD).exists());
    }

    @Test
    public void failedCopyIntoFolderFails() throws IOException {
        add(OLD, 200000, 1, 8);
        open(1);
        select(0);
        // cached is where the download lands in the external cache directory before it is moved
        // into the folder.
        File dir = new File(AppConfig.videoDir), cached = new File(activity.getExternalCacheDir(), OLD);
        // setUp left videoDir empty, so it can be deleted and replaced by a plain file of the same
        // name, which makes the move into it fail.
        assertTrue(dir.delete() && dir.createNewFile());
        try {
            click(R.id.iv_dow);
            Dialog dialog = ShadowDialog.getLatestDialog();
            CameraRule.runUntil("finish", () -> !dialog.isShowing());
            assertTrue(toasted(R.string.muti_dowload_excepyion));
            // The downloaded bytes stay in the cache at full size after the failed move.
            assertEquals(200000, cached.length());
        } finally {
            // Removes the cached copy and the plain file, then recreates the real folder for later
            // tests.
            cached.delete();
            dir.delete();
            AppConfig.prepareDirs();
        }
    }

    /**
     * Builds a download entry for a camera movie; the size is stored as a string, as the adapter's
     * items hold it.
     */
    private unnamed.DownloadInfo info(String name, long size) {
        unnamed.DownloadInfo info = new unnamed.DownloadInfo();
        info.setName(name);
        info.setUrl("http://" + AppConfig.getHost() + "/CARDV/MOVIE/" + name);
        info.setSize(String.valueOf(size));
        return info;
    }

    @Test
    public void cancelAfterUpdateList() throws IOException {
        add(OLD, 3000, 1, 8);
        add(NEW, 5000, 2, 8);
        open(2);
        DownloadDialog dialog = new DownloadDialog(activity, Arrays.asList(info(OLD, 3000)));
        // the sizes that cancelAll checks follow the longer list given last
        dialog.updateList(Arrays.asList(info(NEW, 5000), info(OLD, 3000)));
        dialog.show();
        // No assertion follows: the test passes when cancelAll over the two-item list and the
        // dismissal throw nothing.
        dialog.cancelAll();
        dialog.dismiss();
        CameraRule.runUntil("idle", () -> true);
    }

    private void confirmDelete() {
        // The confirmation is the latest dialog shown, so this must run straight after the delete
        // click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void deleteSelected() throws IOException {
        addThree();
        open(3);
        // Rows 0 and 2 are NEW and OLD, the two videos.
        select(0, 2);
        click(R.id.iv_delete);
        confirmDelete();
        CameraRule.runUntil("reload", () -> titles().equals(Arrays.asList(PHOTO)));
        // The path is URL-encoded: %3A is ':' and %5C is '\'. Each file gets its own delete
        // request.
        assertTrue(has("cmd=4003&str=A%3A%5CCARDV%5CMOVIE%5C" + NEW));
        assertTrue(has("cmd=4003&str=A%3A%5CCARDV%5CMOVIE%5C" + OLD));
        assertEquals(Arrays.asList(PHOTO), Arrays.asList(rule.folder.list()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_edit).getVisibility());
    }

    @Test
    public void lockedFileRefusesDelete() throws IOException {
        addThree();
        rule.camera.locked.add(NEW);
        open(3);
        // NEW is locked and PHOTO is not; one locked file in the selection refuses the whole
        // delete, so not even PHOTO is removed.
        select(0, 1);
        click(R.id.iv_delete);
        confirmDelete();
        CameraRule.runUntil("choose_lock", () -> toasted(R.string.choose_lock));
        assertFalse(has("cmd=4003"));
        assertEquals(3, rule.folder.list().length);
        CameraRule.runUntil("edit mode left", () -> activity.findViewById(R.id.iv_edit).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deleteAllOfTab() throws IOException {
        addThree();
        open(3);
        // Delete-all acts on the current tab, so only the two videos go and PHOTO stays on the
        // camera.
        click(R.id.button_movie);
        CameraRule.runUntil("videos", () -> list.getChildCount() == 2);
        click(R.id.iv_edit);
        click(R.id.tv_delete_all);
        confirmDelete();
        CameraRule.runUntil("reload", () -> list.getChildCount() == 0 && rule.folder.list().length == 1);
        assertEquals(PHOTO, rule.folder.list()[0]);
    }

    @Test
    public void nothingSelectedToasts() throws IOException {
        // dualStorage shows iv_copy, so all three actions can be tried with nothing ticked.
        AppConfig.dualStorage = true;
        add(OLD, 3000, 1, 8);
        open(1);
        // No rows given: edit mode is entered and nothing is ticked.
        select();
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(R.id.iv_dow);
        assertTrue(toasted(R.string.add_dow_file));
        click(R.id.iv_delete);
        assertTrue(toasted(R.string.add_delete_not));
        click(R.id.iv_copy);
        assertTrue(toasted(R.string.add_copy_file));
        // Each empty action only toasts; no dialog opens.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // OLD is the only camera file, so the reload on the all tab finds nothing.
        rule.folder.listFiles()[0].delete();
        click(R.id.iv_back_edit);
        click(R.id.file_all);
        CameraRule.runUntil("empty", () -> list.getChildCount() == 0);
        click(R.id.iv_edit);
        // Edit mode is refused on an empty list.
        assertTrue(toasted(R.string.empty_file));
    }

    @Test
    public void copyToOtherCard() throws IOException {
        AppConfig.dualStorage = true;
        addThree();
        open(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_copy).getVisibility());
        // Rows 0 and 2 are NEW and OLD; they are copied in row order.
        select(0, 2);
        click(R.id.iv_copy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CopyListDialog && dialog.isShowing());
        CameraRule.runUntil("copied", () -> rule.camera.copied.size() == 2 && !dialog.isShowing());
        assertEquals(Arrays.asList(NEW, OLD), rule.camera.copied);
        assertTrue(has("cmd=9947") && has("/CARDV/MOVIE/" + NEW + "?custom=1&cmd=9949&par=1"));
        // the same dialog takes a second batch from its first item
        String url = "http://" + AppConfig.getHost() + "/CARDV/PHOTO/" + PHOTO;
        ((CopyListDialog) dialog).setItems(Arrays.asList(new unnamed.CopyFileItem(PHOTO, url, 0)));
        dialog.show();
        CameraRule.runUntil("copied again", () -> rule.camera.copied.size() == 3 && !dialog.isShowing());
        assertEquals(PHOTO, rule.camera.copied.get(2));
    }

    @Test
    public void copyNeeds9947One() throws IOException {
        AppConfig.dualStorage = true;
        // The camera answers its copy-state query with "0", so the copy stops after cmd=9947: no
        // cmd=9949 and no dialog.
        rule.camera.copyState = "0";
        addThree();
        open(3);
        select(0);
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(R.id.iv_copy);
        assertTrue(has("cmd=9947"));
        assertFalse(has("cmd=9949"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void changePhoneAndBack() throws IOException {
        add(OLD, 3000, 1, 8);
        open(1);
        click(R.id.change_phone);
        assertEquals(LocalFileActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Destroys this activity before open replaces the controller; @After destroys the last
        // one.
        tearDown();

        open(1);
        click(R.id.iv_back_normal);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        tearDown();

        open(1);
        select(0);
        // The first back in edit mode only leaves edit mode; the second returns to MainActivity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        CameraRule.runUntil("no checkbox", () -> row(0).findViewById(R.id.show_choose).getVisibility() == View.GONE);
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notification3CancelsAndLeaves() throws IOException {
        add(OLD, 200000, 1, 8);
        open(1);
        select(0);
        // Camera replies come 1.5 s late, so the download is still waiting when the notification
        // arrives.
        rule.camera.replyDelayMs = 1500;
        click(R.id.iv_dow);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CameraRule.runUntil("3333 client", () -> !rule.camera.clients.isEmpty());
        // "3" goes out over the notification socket to each connected client.
        rule.camera.push("3");
        CameraRule.runUntil("leave", () -> activity.isFinishing());
        assertFalse(dialog.isShowing());
        // 2.5 s is past the 1.5 s delay, so the late reply has arrived before the file check, and
        // it must not write the file after the screen left.
        long end = System.currentTimeMillis() + 2500;
        CameraRule.runUntil("camera reply", () -> System.currentTimeMillis() > end);
        assertFalse(new File(AppConfig.videoDir, OLD).exists());
    }

    @Test
    public void notification9Reloads() throws IOException {
        add(OLD, 3000, 1, 8);
        open(1);
        // Added after opening, so only the reload that "9" triggers can show it.
        add(NEW, 5000, 2, 8);
        CameraRule.runUntil("3333 client", () -> !rule.camera.clients.isEmpty());
        rule.camera.push("9");
        CameraRule.runUntil("reload", () -> list.getChildCount() == 2);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wifiLossLeaves() throws IOException {
        add(OLD, 3000, 1, 8);
        open(1);
        Intent lost = new Intent("android.net.wifi.STATE_CHANGE");
        // A disconnected Wi-Fi network in the broadcast makes the screen leave.
        lost.putExtra("networkInfo", ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(lost);
        CameraRule.runUntil("leave", () -> activity.isFinishing());
    }

    /** The cancel already dropped the task; the failure path must still reach its toast. */
    @Test
    public void cancelThenDroppedLineShowsTheFailure() throws IOException {
        add(OLD, 300000, 1, 8);
        open(1);
        // With replies 2 s late, the cancel and the stop both happen while the file request is
        // still open, so the line drops after the task was cancelled.
        rule.camera.replyDelayMs = 2000;
        row(0).findViewById(R.id.dow_movie).performClick();
        CameraRule.runUntil("request", () -> rule.camera.requests.contains("/CARDV/MOVIE/" + OLD));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        rule.camera.stop();
        CameraRule.runUntil("failure toast", () -> toasted(R.string.muti_dowload_excepyion));
    }

    /** The threads that run the list adapter's loader loop. */
    private static Set<Thread> loaders() {
        Set<Thread> loaders = new HashSet<>();
        // A thread counts if any frame on its stack belongs to unnamed.DownloadListAdapter;
        // startsWith also matches its nested and anonymous classes.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("unnamed.DownloadListAdapter")) loaders.add(thread);
            }
        });
        return loaders;
    }

    @Test
    public void backOrDestroyEndsTheLoaderThread() throws Exception {
        add(OLD, 3000, 1, 8);
        for (boolean back : new boolean[]{true, false}) {
            // Threads from earlier tests or the previous loop pass are taken away, so exactly one
            // new loader must belong to this activity.
            Set<Thread> before = loaders();
            open(1);
            Set<Thread> mine = loaders();
            mine.removeAll(before);
            assertEquals(1, mine.size());
            // Back press on one pass, plain lifecycle destruction on the other; either must end
            // the loader.
            if (back) activity.onBackPressed();
            else controller.pause().stop().destroy();
            Thread loader = mine.iterator().next();
            // Waits at most 5 s for the loader to end.
            loader.join(5000);
            assertFalse(loader.isAlive());
            // After a back press the activity is finishing but not destroyed, so it is destroyed
            // here; controller is nulled so @After does not destroy it again.
            if (back) controller.pause().stop().destroy();
            controller = null;
        }
    }

    /**
     * Ticks one more row as a finger does, without entering edit mode again as select does.
     */
    private void tick(int row) {
        CheckBox box = row(row).findViewById(R.id.show_choose);
        box.setPressed(true);
        box.performClick();
    }

    @Test
    public void adapterSelectionFollowsTheBoxes() throws IOException {
        addThree();
        // NEW, row 0, is locked; PHOTO is row 1 and OLD row 2.
        rule.camera.locked.add(NEW);
        open(3);
        select(2);
        // OLD alone is ticked, so no locked item is selected.
        assertFalse(activity.fileAdapter.hasLockedItemSelected());
        tick(0);
        assertTrue(activity.fileAdapter.hasLockedItemSelected());
        activity.fileAdapter.clearSelection();
        tick(1);
        // checkedFiles holds just row 1's item, so clearSelection on the adapter also emptied the
        // activity's checkedFiles.
        assertEquals(Arrays.asList(list.getItemAtPosition(1)), activity.checkedFiles);
        assertFalse(activity.fileAdapter.hasLockedItemSelected());
    }
}
