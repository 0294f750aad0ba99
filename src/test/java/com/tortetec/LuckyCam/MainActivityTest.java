/*
 * Drives MainActivity under Robolectric against the camera held by CameraRule, then checks what
 * the screen shows and which command strings reach the camera's request log. Each test seeds the
 * camera's fields, and start() opens the activity and waits until the movie live stream plays and
 * a notification client has connected. Helpers click views, push codes through the camera and poll
 * with CameraRule.idleUntil. Media players are collected by a create listener, so a test can wait
 * for a given live URL or raw sound to be really playing. tearDown closes whatever controller is
 * still set, so a test that destroys it itself sets it to null.
 */
package com.tortetec.LuckyCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelveren.xplayer.XLiveVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;

import unnamed.AppConfig;
import unnamed.CameraOptions;
import unnamed.LoadingDialog;
import unnamed.NvtKitFacade;
import unnamed.SettingsStore;

/** The main screen (MainActivity with VideoFragment and PhotoSetFragment) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test seeds and asserts on the camera reached through this rule: its settings, counters,
     * request log and notification clients.
     */
    @Rule
    public CameraRule rule = new CameraRule();
    /**
     * Every media player shadow created since setUp, in creation order; tests clear it before a
     * page switch so a wait cannot be met by an older player still playing the same URL.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Left null when open() was never called or tapThenPause already destroyed the activity, so
     * tearDown then has nothing to close.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // The listener is static, so it is registered again for every test and fills this test's
        // own list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // These static flags outlive a test; resetting them lets tests assert that isEnterMain
        // becomes true on entry and false after leaving.
        AppConfig.isEmmc = false;
        AppConfig.isEnterMain = false;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the main screen as ConnectionActivity's enterMainActivity does. */
    private void open() {
        // Options and the facade are prepared before the activity is built, with the facade tied
        // to a main-looper handler; the facade object itself is not kept here.
        new CameraOptions().loadOptions();
        new NvtKitFacade(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        // Page 1 is the value the video page goes with; the tests expect 0 after switching to
        // photos and 1 after switching back.
        MyApp.page = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isEnterMain", true);
        // setup() runs the activity through create, start and resume, so the first page is already
        // attached when this returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
    }

    /**
     * After ConnectionActivity's parameter query (3002 decides the photo button), opens the main
     * screen and waits until the movie live view plays and the 3333 socket is up.
     */
    private void start() {
        // Set before open() so the activity built there sees it; the button stays visible only if
        // the queried parameters contain key "1002".
        AppConfig.displayPhotoMode = SettingsStore.queryDeviceParams().containsKey("1002");
        open();
        waitLive("movie.mp4");
        CameraRule.idleUntil("3333 connected", () -> !rule.camera.clients.isEmpty());
    }

    private void waitLive(String file) {
        // The expected stream address is built from the configured host, and players are matched
        // by comparing their data source with it.
        DataSource link = DataSource.toDataSource("http://" + AppConfig.getHost() + "/live/" + file);
        // Only a player that is really playing counts; one that was created or prepared but never
        // started does not.
        CameraRule.idleUntil(file + " playing", () -> players.stream()
                .anyMatch(p -> p.isReallyPlaying() && link.equals(p.getDataSource())));
    }

    private void showPhotoPage() {
        click(R.id.main_rg_photo);
        // Switching pages starts a new stream, so the wait is for photo.mp4 rather than for any
        // playing player.
        waitLive("photo.mp4");
        // "3024" is counted over the whole test, so two sends in total are needed before the
        // notification socket is checked again.
        waitSent("3024", 2);
        CameraRule.idleUntil("3333 connected", () -> !rule.camera.clients.isEmpty());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper before the test looks at the
        // views.
        ShadowLooper.idleMainLooper();
    }

    private void push(String code) {
        try {
            // Each push is preceded by a 50 ms real-time pause; an interrupt becomes an
            // AssertionError so callers need not declare it.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        rule.camera.push(code);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // The shadow reports which resource the drawable was made from, which the tests compare
        // against R.mipmap ids.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int background(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private long count(String cmd) {
        // Matches by substring, so count("2001") also counts "cmd=2001&par=1", while
        // count("2001&par=0") counts only requests with that exact parameter.
        return rule.camera.requests.stream().filter(r -> r.contains("cmd=" + cmd)).count();
    }

    private void waitSent(String cmd, long times) {
        // Uses at least, not exactly, so an extra send does not make the wait hang.
        CameraRule.idleUntil(cmd + " x" + times, () -> count(cmd) >= times);
    }

    private void waitToast(int text) {
        // Only the latest toast is compared, so a matching toast that a later one has replaced no
        // longer satisfies the wait.
        CameraRule.idleUntil(main.getString(text), () -> main.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void waitSound(int raw) {
        // Sounds are matched by their raw resource id together with a playing state.
        CameraRule.idleUntil("sound " + raw, () -> players.stream().anyMatch(p -> p.getSourceResId() == raw && p.isReallyPlaying()));
    }

    private Fragment page() {
        // The page is whichever fragment currently sits in the tab container.
        return main.getSupportFragmentManager().findFragmentById(R.id.tab_content);
    }

    /** The live view after a layout pass of the window at the display's size. */
    private View laidOutLiveView() {
        View decor = main.getWindow().getDecorView();
        int w = main.getResources().getDisplayMetrics().widthPixels, h = main.getResources().getDisplayMetrics().heightPixels;
        // Measuring exactly at the display size and laying out the decor view gives the live view
        // real sizes for the current orientation before they are read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        RelativeLayout container = main.findViewById(R.id.videoview_container);
        // The live view is taken as the container's last child; the assertion fails if something
        // else was added after it.
        View live = container.getChildAt(container.getChildCount() - 1);
        assertTrue(live instanceof XLiveVideoView);
        return live;
    }

    @Test
    public void videoPageShowsTheCameraState() {
        rule.camera.settings.put("2002", "1");
        rule.camera.settings.put("2007", "0");
        rule.camera.battery = "5";
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, which the label shows as 01:02:05.
        rule.camera.remainingSeconds = 3725;
        start();
        CameraRule.idleUntil("labels", () -> "01:02:05".equals(text(R.id.textView_top_max_record_time)));
        assertEquals("1280*720 30P", text(R.id.textView_top_resolution));
        assertEquals(R.mipmap.close_song, image(R.id.open_song));
        assertEquals(R.mipmap.battery_charging, background(R.id.imageView_battery));
        assertEquals(View.VISIBLE, visibility(R.id.iv_change_double));
        assertEquals(View.VISIBLE, visibility(R.id.sdcard));
        assertTrue(AppConfig.isEnterMain);
        Calendar now = Calendar.getInstance();
        // Calendar months start at zero, hence the plus one, and no part is zero-padded, so a
        // single-digit month appears as one digit.
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE), rule.camera.date);
        assertTrue(rule.camera.time.matches("\\d+:\\d+:\\d+"));
        // Exactly one such request is allowed; a repeated query on entry would make this fail.
        assertEquals(1, count("3001&par=1"));
        assertEquals(1, count("2019"));
        // The battery is asked with 3019; nothing starts recording.
        assertEquals(1, count("3019"));
        assertEquals(0, count("2001"));
        assertFalse(rule.camera.recording);
        View live = laidOutLiveView();
        assertTrue(live.isShown() && live.getWidth() > 0 && live.getHeight() > 0);
    }

    @Test
    public void recordButtonStartsAndStopsRecording() throws InterruptedException {
        start();
        List<Boolean> told = new ArrayList<>();
        ((VideoFragment) page()).setRecordingListener(told::add);
        click(R.id.button_record);
        waitSound(R.raw.recording);
        assertTrue(rule.camera.recording);
        assertEquals(List.of(true), told);
        assertEquals(1, count("2001&par=1"));
        assertEquals(View.VISIBLE, visibility(R.id.timer));
        assertEquals(View.VISIBLE, visibility(R.id.iv_recording_photo));
        assertEquals(R.mipmap.record_syop, background(R.id.button_record));
        // Each round advances the main looper by one second; the string compare works because the
        // label is always two-digit HH:MM:SS and counts down from 02:00:00.
        CameraRule.idleUntil("countdown", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return text(R.id.textView_top_max_record_time).compareTo("02:00:00") < 0;
        });

        click(R.id.button_record);
        // A second tap right after the first is refused with this toast and sends nothing.
        assertEquals(main.getString(R.string.qucik_opera), ShadowToast.getTextOfLatestToast());
        // 1600 ms of real time passes so the next tap is no longer refused as too quick and really
        // stops the recording.
        Thread.sleep(1600);
        click(R.id.button_record);
        waitSound(R.raw.lltop);
        assertFalse(rule.camera.recording);
        assertEquals(1, count("2001&par=0"));
        assertEquals(View.INVISIBLE, visibility(R.id.timer));
        assertEquals(R.mipmap.record_start, background(R.id.button_record));
    }

    @Test
    public void recordIsRefusedWithoutAUsableCard() {
        // With card state "0" the page shows the no-card toast, hides the card icon and refuses to
        // record.
        rule.camera.cardState = "0";
        start();
        waitToast(R.string.toast_no_sdcard);
        assertEquals(View.GONE, visibility(R.id.sdcard));
        click(R.id.button_record);
        // The mic task runs on the page's one worker after the record task.
        click(R.id.open_song);
        // Seeing the mic command sent proves the earlier record task has finished, so the counts
        // checked below are final.
        waitSent("2007&par", 1);
        assertEquals(2, count("3024"));
        assertEquals(0, count("2001"));
        assertEquals(View.INVISIBLE, visibility(R.id.timer));
    }

    @Test
    public void fullCardCodesStopRecording() {
        rule.camera.recording = true;
        start();
        CameraRule.idleUntil("recording shown", () -> visibility(R.id.timer) == View.VISIBLE);
        // Code "-11" arrives while recording and must both show the full-card toast and hide the
        // timer.
        push("-11");
        waitToast(R.string.toast_card_full);
        CameraRule.idleUntil("stopped", () -> visibility(R.id.timer) == View.INVISIBLE);

        // Clearing toasts makes the next wait need a fresh full-card toast instead of matching the
        // one already shown.
        ShadowToast.reset();
        rule.camera.recording = false;
        // With zero seconds left, a tap is refused with the same toast and recording never starts.
        rule.camera.remainingSeconds = 0;
        click(R.id.button_record);
        waitToast(R.string.toast_card_full);
        assertFalse(rule.camera.recording);
        assertEquals(R.mipmap.record_start, background(R.id.button_record));
    }

    @Test
    public void photoMicAndDualRecordWhileRecording() {
        rule.camera.recording = true;
        start();
        CameraRule.idleUntil("photo button", () -> visibility(R.id.iv_recording_photo) == View.VISIBLE);
        click(R.id.iv_recording_photo);
        waitToast(R.string.toast_cut_photo);
        // The camera's folder gains exactly one file for the photo taken during recording.
        assertEquals(1, rule.camera.folder.list().length);

        click(R.id.open_song);
        CameraRule.idleUntil("mic off", () -> image(R.id.open_song) == R.mipmap.close_song);
        assertEquals("0", rule.camera.settings.get("2007"));

        // Switching to dual view restarts movie.mp4, so the list is cleared so that only a new
        // player can satisfy the wait.
        players.clear();
        click(R.id.iv_change_double);
        waitLive("movie.mp4");
        assertEquals(1, count("3028&par=1"));
        assertEquals("1", rule.camera.settings.get("3028"));

        // The resolution menu is refused while recording.
        click(R.id.layout_top);
        assertEquals(main.getString(R.string.toast_stop_record), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Opens the resolution menu, checks its dialog is showing, and returns the list adapter so a
     * test can read the offered entries.
     */
    private ListAdapter openResolutionMenu() {
        click(R.id.layout_top);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog.getListView().getAdapter();
    }

    @Test
    public void resolutionMenuSetsTheCamerasResolution() {
        // Insertion order is kept, so the dialog's item index 2 is the third entry, "1280*720
        // 120P".
        Map<String, String> options = new LinkedHashMap<>();
        options.put("0", "2560*1440 30P");
        options.put("1", "1920*1080 60P");
        options.put("2", "1280*720 120P");
        rule.camera.menu.put("2002", options);
        start();
        ListAdapter items = openResolutionMenu();
        assertEquals(3, items.getCount());
        assertEquals("1280*720 120P", items.getItem(2));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        CameraRule.idleUntil("label", () -> "1280*720 120P".equals(text(R.id.textView_top_resolution)));
        List<String> sent = new ArrayList<>();
        for (String r : rule.camera.requests) {
            // Only 2015 and 2002 requests are kept, cut from "cmd=" on, so the assertion below
            // checks both their parameters and their order.
            if (r.matches(".*cmd=(2015|2002)&.*")) sent.add(r.substring(r.indexOf("cmd=")));
        }
        assertEquals(List.of("cmd=2015&par=0", "cmd=2002&par=2", "cmd=2015&par=1"), sent);
        assertEquals("2", rule.camera.settings.get("2002"));
    }

    @Test
    public void resolutionMenuFallsBackWhenTheCameraListsNone() {
        rule.camera.menu.remove("2002");
        start();
        ListAdapter items = openResolutionMenu();
        // With no list from the camera, the menu falls back to four fixed entries from "1920*1080
        // 30P" down to "640*480 30P".
        assertEquals(4, items.getCount());
        assertEquals("1920*1080 30P", items.getItem(0));
        assertEquals("640*480 30P", items.getItem(3));
    }

    @Test
    public void photoPageCapturesAndSetsThePhotoSize() {
        // Setting "1002" to "3" is expected to show as "5M", and battery "2" as the half icon.
        rule.camera.settings.put("1002", "3");
        rule.camera.freePictures = 120;
        rule.camera.battery = "2";
        start();
        showPhotoPage();
        assertEquals(1, count("3001&par=0"));
        CameraRule.idleUntil("labels", () -> "120".equals(text(R.id.textView_top_max_record_time2)));
        assertEquals("5M", text(R.id.textView_top_resolution2));
        assertEquals(R.mipmap.battery_half, background(R.id.imageView_battery2));
        assertEquals(View.VISIBLE, visibility(R.id.sdcard));

        click(R.id.button_capture2);
        waitSound(R.raw.captrue);
        // One capture lowers the free count label from 120 to 119.
        CameraRule.idleUntil("count", () -> "119".equals(text(R.id.textView_top_max_record_time2)));
        assertEquals(1, rule.camera.folder.list().length);

        click(R.id.layout_top2);
        // Item index 6 is expected to show "VGA" and store "6" as the camera's "1002" value.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        CameraRule.idleUntil("size label", () -> "VGA".equals(text(R.id.textView_top_resolution2)));
        assertEquals("6", rule.camera.settings.get("1002"));
    }

    @Test
    public void bottomBarSwitchesPagesAndOpensTheFileList() {
        start();
        assertEquals(View.VISIBLE, visibility(R.id.main_rg_photo));
        Fragment video = page();
        assertTrue(video instanceof VideoFragment);
        showPhotoPage();
        assertTrue(page() instanceof PhotoSetFragment);
        // The photo page sets MyApp.page to 0, and going back to video sets it to 1 with a new
        // VideoFragment instance.
        assertEquals(0, MyApp.page);

        players.clear();
        click(R.id.main_rg_recoder);
        waitLive("movie.mp4");
        assertTrue(page() instanceof VideoFragment);
        assertNotSame(video, page());
        assertEquals(1, MyApp.page);

        click(R.id.main_rg_file);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        // Opening the file list starts ListActivity and finishes the main screen instead of
        // keeping it underneath.
        assertTrue(main.isFinishing());
        ActivityController<ListActivity> files = Robolectric.buildActivity(ListActivity.class, list).setup();
        // Going back from the file list starts MainActivity again.
        files.get().onBackPressed();
        Intent back = shadowOf(files.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // This controller is not the field tearDown closes, so it is closed here.
        files.pause().stop().destroy();
    }

    @Test
    public void photoButtonIsHiddenWhenTheCameraHasNoPhotoMode() {
        rule.camera.features.remove("1002");
        start();
        // Without "1002" among the camera's features the photo tab is removed from the layout
        // altogether.
        assertEquals(View.GONE, visibility(R.id.main_rg_photo));
    }

    @Test
    public void videoPageFollowsTheCamerasNotifications() {
        start();
        push("1");
        CameraRule.idleUntil("recording", () -> rule.camera.recording && visibility(R.id.timer) == View.VISIBLE);
        push("2");
        CameraRule.idleUntil("stopped", () -> !rule.camera.recording && visibility(R.id.timer) == View.INVISIBLE);
        push("5");
        CameraRule.idleUntil("mic off", () -> image(R.id.open_song) == R.mipmap.close_song);
        push("4");
        CameraRule.idleUntil("mic on", () -> image(R.id.open_song) == R.mipmap.open_song);
        // The video page has no capture code.
        push("26");
        push("-8");
        waitToast(R.string.card_err);
        push("-10");
        // "-8" and "-10" only show toasts on this page and do not close the screen.
        waitToast(R.string.slow_battery);
        assertFalse(main.isFinishing());
        assertEquals(0, count("1001"));
        // After "3" the screen still handles the next code before it eventually finishes and
        // clears isEnterMain.
        push("3");
        push("5");
        CameraRule.idleUntil("mic off", () -> image(R.id.open_song) == R.mipmap.close_song);
        // The screen still answers while it waits to leave.
        assertFalse(main.isFinishing());
        CameraRule.runUntil("left", () -> main.isFinishing());
        assertFalse(AppConfig.isEnterMain);
    }

    @Test
    public void photoPageCapturesOnNotificationAndIgnoresOthers() {
        start();
        showPhotoPage();
        // Taking the request count first shows that the following pushes send nothing to the
        // camera.
        long before = rule.camera.requests.size();
        // "7" and "-1001" leave the video page; the photo page does nothing with them.
        push("7");
        push("-1001");
        push("-10");
        waitToast(R.string.slow_battery);
        assertEquals(before, rule.camera.requests.size());
        assertFalse(main.isFinishing());
        push("26");
        // Code "26" on the photo page sends one "1001" request and plays the capture sound.
        waitSent("1001", 1);
        waitSound(R.raw.captrue);
        push("6");
        push("-8");
        waitToast(R.string.card_err);
        assertFalse(main.isFinishing());
        CameraRule.runUntil("left", () -> main.isFinishing());
    }

    @Test
    public void photoPageGoesBackToVideoWhenTheCameraStartsRecording() {
        start();
        showPhotoPage();
        // After "22" the screen keeps answering until it finishes and starts MainActivity again
        // with page 1, the video page.
        push("22");
        push("-8");
        waitToast(R.string.card_err);
        assertFalse(main.isFinishing());
        CameraRule.runUntil("left", () -> main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, MyApp.page);
    }

    private boolean busy() {
        // Any showing LoadingDialog counts as busy; hidden or other dialogs do not.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
    }

    @Test
    public void refusedResolutionsRestartTheLiveView() {
        // With no "2002" or "1002" value in the camera's settings, choosing item 1 must still
        // restart the live stream and hide the progress dialog.
        rule.camera.settings.remove("2002");
        rule.camera.settings.remove("1002");
        start();
        players.clear();
        openResolutionMenu();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitLive("movie.mp4");
        CameraRule.idleUntil("progress hidden", () -> !busy());
        showPhotoPage();
        players.clear();
        click(R.id.layout_top2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitLive("photo.mp4");
        CameraRule.idleUntil("busy cleared", () -> !busy());
    }

    /** Taps the button, pauses the screen while the worker waits for the card state, and waits for the camera. */
    private void tapThenPause(int button, String what, BooleanSupplier done) {
        // A 500 ms reply delay keeps the tap's work unfinished when the pause happens, so the wait
        // shows that work completes anyway.
        rule.camera.replyDelayMs = 500;
        click(button);
        controller.pause();
        CameraRule.idleUntil(what, done);
        controller.stop().destroy();
        // Cleared so tearDown does not close this destroyed activity again.
        controller = null;
    }

    @Test
    public void recordTappedJustBeforeAPauseStillStarts() {
        start();
        tapThenPause(R.id.button_record, "recording", () -> rule.camera.recording);
    }

    @Test
    public void captureTappedJustBeforeAPauseStillTakesThePhoto() {
        start();
        showPhotoPage();
        tapThenPause(R.id.button_capture2, "photo", () -> rule.camera.folder.list().length == 1);
    }

    /** The framework makes a page again through its no-arg constructor. */
    private void showMadeByFramework(Class<? extends Fragment> page) {
        FragmentManager fm = main.getSupportFragmentManager();
        // The page is made through the fragment factory with no arguments, as when the framework
        // restores it, so it must load the camera state by itself.
        Fragment made = fm.getFragmentFactory().instantiate(getClass().getClassLoader(), page.getName());
        players.clear();
        // commitNow runs the replacement at once, so the new page's view exists before the test
        // waits on it.
        fm.beginTransaction().replace(R.id.tab_content, made).commitNow();
    }

    @Test
    public void pagesMadeByTheFrameworkShowTheCameraState() {
        rule.camera.freePictures = 120;
        start();
        showMadeByFramework(VideoFragment.class);
        waitLive("movie.mp4");
        CameraRule.idleUntil("max time", () -> "02:00:00".equals(text(R.id.textView_top_max_record_time)));
        // The photo page goes with page 0, so it is set before that page is made.
        MyApp.page = 0;
        showMadeByFramework(PhotoSetFragment.class);
        waitLive("photo.mp4");
        CameraRule.idleUntil("free count", () -> "120".equals(text(R.id.textView_top_max_record_time2)));
    }

    @Test
    public void notificationSocketFailureLeavesTheScreen() {
        // Stopping the camera before open() makes the notification connection fail, after which
        // the screen must finish and clear isEnterMain.
        rule.camera.stop();
        open();
        CameraRule.idleUntil("left", () -> main.isFinishing());
        assertFalse(AppConfig.isEnterMain);
    }

    @Test
    public void rotationSwitchesFullScreenAndControls() {
        start();
        Fragment video = page();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        ShadowLooper.idleMainLooper();
        // The same activity and page survive the change, so the screen handles the rotation itself
        // rather than being recreated.
        assertSame(main, controller.get());
        assertSame(video, page());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, visibility(R.id.button_record_land));
        assertEquals(View.INVISIBLE, visibility(R.id.button_record));
        View live = laidOutLiveView();
        // In landscape the window is fullscreen, the landscape record button replaces the portrait
        // one, and the live view is wider than tall.
        assertTrue(live.isShown() && live.getWidth() > live.getHeight() && live.getHeight() > 0);

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        ShadowLooper.idleMainLooper();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, visibility(R.id.button_record));
        assertEquals(View.INVISIBLE, visibility(R.id.button_record_land));
        live = laidOutLiveView();
        // Back in portrait the fullscreen flag is cleared and the portrait button returns, while
        // the live view still stays wider than tall.
        assertTrue(live.isShown() && live.getWidth() > live.getHeight() && live.getHeight() > 0);
    }
}
