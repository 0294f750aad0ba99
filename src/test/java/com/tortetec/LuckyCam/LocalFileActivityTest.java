/*
 * Tests LocalFileActivity, which lists the downloaded videos and photos that live in
 * AppConfig.videoDir and AppConfig.photoDir. open(true) adds the connect=0 extra for the offline
 * start-screen mode; open(false) gives the connected mode reached from ListActivity, which talks
 * to CameraRule's camera. setUp wipes AppConfig.localPath so each test writes its own files.
 * Storage access is either granted before opening or answered through answerPermission, and
 * ConfigManager's storage_permission flag records a refusal. Rows are read after a forced measure
 * and layout, and clicks run the main looper so their results are visible right away.
 */
package com.tortetec.LuckyCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.tortetec.util.PermissionUtil;

import de.greenrobot.event.EventBus;
import unnamed.AppConfig;
import unnamed.ConfigManager;
import unnamed.FileItem;
import unnamed.FileUtil;

/** The phone's downloaded files, opened offline (start screen) and connected (ListActivity). */
@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {
    /**
     * Only the connected mode uses the camera: its request log, notification clients and push.
     */
    @Rule
    public CameraRule rule = new CameraRule();
    private ActivityController<LocalFileActivity> controller;
    private LocalFileActivity activity;

    @Before
    public void setUp() {
        // Removes every download left by earlier tests; prepareDirs then recreates the video and
        // photo folders.
        FileUtil.deleteDir(AppConfig.localPath);
        AppConfig.prepareDirs();
    }

    /** Downloads write videos to videoDir and photos to photoDir; the screen reads the same folders. */
    private static File write(String dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        // Zero bytes of the given length: only names and sizes matter to the screen.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static void grantStorage() {
        // Granted before opening, so the activity finds access in place and asks nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.getStoragePermissions());
    }

    private LocalFileActivity open(boolean offline) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalFileActivity.class);
        if (offline) {
            // Without this extra the screen runs connected and talks to the camera.
            intent.putExtra("connect", "0");
        }
        controller = Robolectric.buildActivity(LocalFileActivity.class, intent).setup();
        activity = controller.get();
        // Runs the work the activity posted while starting, such as the first list load.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Answers PermissionX's request as the system would, after the user's choice. */
    private void answerPermission(boolean grant) {
        // The request the activity made through PermissionX; its code and permissions are echoed
        // back below.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Also grants through the shadow, so later permission checks agree with the results
            // passed in.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    private ListView list() {
        return activity.findViewById(R.id.custom_list);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            // Reads the adapter's items rather than views, so every row counts whether or not it
            // is laid out.
            names.add(((FileItem) list().getItemAtPosition(i)).getName());
        }
        return names;
    }

    private View row(int i) {
        // Forces a layout at 1080x1920 so the ListView creates its child views before one is read.
        list().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list().layout(0, 0, 1080, 1920);
        return list().getChildAt(i);
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a row's checkbox: pressed, as the adapter tells a tap from a programmatic change. */
    private void tapCheckBox(int i) {
        CheckBox box = row(i).findViewById(R.id.show_choose);
        box.setPressed(true);
        box.performClick();
        // Released after the click, so a later programmatic change is not taken as a tap.
        box.setPressed(false);
    }

    private void confirm() {
        // Confirms the latest dialog, which must be the delete prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    private int color(int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void openAsksStorageOnceAndListsVideosNewestFirstWithDates() throws IOException {
        write(AppConfig.videoDir, "2024_0101_100000_001.MP4", 2048);
        write(AppConfig.videoDir, "2024_0102_100000_002.MP4", 1024);
        write(AppConfig.videoDir, "2024_0102_110000_003.MP4", 1024);
        // A .tmp file and a zero-byte file are deleted when the list loads, and .hidden is not
        // listed.
        File tmp = write(AppConfig.videoDir, "2024_0103_100000_004.MP4.tmp", 10);
        File empty = write(AppConfig.videoDir, "2024_0104_100000_005.MP4", 0);
        write(AppConfig.videoDir, ".hidden", 10);
        open(true);

        answerPermission(true);
        assertEquals(activity.getString(R.string.hasPermission), toast());
        // A granted request leaves the refusal flag false.
        assertFalse(ConfigManager.getInstance().getBoolean("storage_permission"));
        assertFalse(tmp.exists());
        assertFalse(empty.exists());
        // The order is the names' descending string order; the dated names make this newest first.
        assertEquals(Arrays.asList("2024_0102_110000_003.MP4",
                "2024_0102_100000_002.MP4", "2024_0101_100000_001.MP4"), names());
        // The header is the name's first 9 characters, "2024_0102_110000_003.MP4" giving
        // "2024_0102", shown only on the first row of each value.
        assertEquals("2024_0102", rowText(0, R.id.type_time));
        assertEquals(View.GONE, row(1).findViewById(R.id.type_time).getVisibility());
        assertEquals("2024_0101", rowText(2, R.id.type_time));
        // 2048 bytes in decimal units: 2.048 kB, rounded to 2.05.
        assertEquals("2.05 kB", rowText(2, R.id.size));
        assertEquals(AppConfig.localPath, ((TextView) activity.findViewById(R.id.file_local)).getText().toString());
    }

    @Test
    public void refusalIsStoredAndLaterOpensOnlyTellIt() {
        open(true);
        answerPermission(false);
        assertEquals(activity.getString(R.string.failPermission), toast());
        assertTrue(ConfigManager.getInstance().getBoolean("storage_permission"));
        // Destroyed so the second open starts a new activity that reads the stored refusal.
        controller.pause().stop().destroy();

        open(true);
        // The stored refusal stops any new request; the screen only tells the user.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.refusePermission), toast());
    }

    @Test
    public void partialMediaAccessIsEnough() {
        // Partial media access alone passes the check: nothing is asked and nothing toasts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        open(true);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(toast());
    }

    @Test
    public void namesWithoutADateStillList() throws IOException {
        write(AppConfig.videoDir, "a.MP4", 10);
        write(AppConfig.videoDir, "clip_without_date.MP4", 10);
        write(AppConfig.videoDir, "NODATE", 10);
        grantStorage();
        open(true);
        // Descending string order again: 'c' > 'a' > 'N', since upper-case letters sort before
        // lower-case.
        assertEquals(Arrays.asList("clip_without_date.MP4", "a.MP4", "NODATE"), names());
        // Names shorter than 9 characters are shown whole, as "a" and "NODATE" are.
        assertEquals("clip_with", rowText(0, R.id.type_time));
        assertEquals("a", rowText(1, R.id.type_time));
        assertEquals("NODATE", rowText(2, R.id.type_time));
    }

    @Test
    public void tabsListTheFoldersDownloadsWriteTo() throws IOException {
        write(AppConfig.videoDir, "2024_0101_100000_001.MP4", 10);
        write(AppConfig.photoDir, "2024_0101_100000_002.JPG", 10);
        write(AppConfig.photoDir, "2024_0101_100001_003.JPG", 10);
        grantStorage();
        // Connected mode lists the same folders as offline.
        open(false);
        assertEquals(Arrays.asList("2024_0101_100000_001.MP4"), names());

        click(R.id.button_photo);
        assertEquals(Arrays.asList("2024_0101_100001_003.JPG", "2024_0101_100000_002.JPG"), names());
        // The selected tab gets #32303d and the other #272530.
        assertEquals(Color.parseColor("#32303d"), color(R.id.button_photo));
        assertEquals(Color.parseColor("#272530"), color(R.id.button_movie));

        click(R.id.button_movie);
        assertEquals(Arrays.asList("2024_0101_100000_001.MP4"), names());
        assertEquals(Color.parseColor("#32303d"), color(R.id.button_movie));
    }

    @Test
    public void tappingARowOpensThePlayerOrTheGallery() throws IOException {
        write(AppConfig.videoDir, "2024_0101_100000_001.MP4", 10);
        write(AppConfig.photoDir, "2024_0101_100000_002.JPG", 10);
        grantStorage();
        open(true);
        list().performItemClick(row(0), 0, 0);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(AppConfig.videoDir + "/2024_0101_100000_001.MP4", video.getStringExtra("url"));
        // The player gets the local file path and type "local" instead of a camera URL.
        assertEquals("local", video.getStringExtra("type"));

        click(R.id.button_photo);
        list().performItemClick(row(0), 0, 0);
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(AppConfig.photoDir + "/2024_0101_100000_002.JPG", photo.getStringExtra("url"));
        // The photo's size goes as its byte count in a string.
        assertEquals("10", photo.getStringExtra("size"));
    }

    @Test
    public void selectModeDeletesTheChosenFilesAndReloads() throws IOException {
        File keep = write(AppConfig.videoDir, "2024_0101_100000_001.MP4", 10);
        File gone = write(AppConfig.videoDir, "2024_0102_100000_002.MP4", 10);
        grantStorage();
        open(true);
        click(R.id.iv_choose);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_delete_all).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.show_choose).getVisibility());
        // Select mode shows the delete bar and the checkboxes and stops the tabs from switching.
        assertFalse(activity.findViewById(R.id.button_photo).isClickable());

        click(R.id.delete_all);
        // Delete with nothing ticked only toasts.
        assertEquals(activity.getString(R.string.add_delete_not), toast());
        // Row 0 is the newer file, the one expected gone.
        tapCheckBox(0);
        click(R.id.delete_all);
        confirm();
        CameraRule.idleUntil("the reload", () -> list().getCount() == 1);
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertEquals(Arrays.asList(keep.getName()), names());
        // Select mode ends after the delete: the bar and the checkboxes are hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.show_delete_all).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.show_choose).getVisibility());
    }

    @Test
    public void aCancelledDeleteAllLeavesNoStaleSelection() throws IOException {
        File first = write(AppConfig.videoDir, "2024_0102_100000_002.MP4", 10);
        File second = write(AppConfig.videoDir, "2024_0101_100000_001.MP4", 10);
        grantStorage();
        open(true);
        click(R.id.iv_choose);
        tapCheckBox(0);
        click(R.id.tv_delete_all);
        // Cancels the delete-all prompt; the earlier tick on row 0 must not survive into the next
        // delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        click(R.id.iv_choose);
        tapCheckBox(1);
        click(R.id.delete_all);
        confirm();
        CameraRule.idleUntil("the delete", () -> !second.exists());
        // Only row 1, ticked after the cancel, is deleted; the first file stays.
        assertTrue(first.exists());
    }

    @Test
    public void deleteAllEmptiesTheTab() throws IOException {
        write(AppConfig.videoDir, "2024_0101_100000_001.MP4", 10);
        File photo = write(AppConfig.photoDir, "2024_0101_100000_002.JPG", 10);
        grantStorage();
        open(true);
        click(R.id.iv_choose);
        // Delete-all removes only the current tab's files, here the videos, and leaves the photo.
        click(R.id.tv_delete_all);
        confirm();
        CameraRule.idleUntil("the empty tab", () -> list().getCount() == 0);
        assertEquals(0, new File(AppConfig.videoDir).list().length);
        assertTrue(photo.exists());

        click(R.id.iv_choose);
        // Select mode is refused on an empty tab and the delete bar stays hidden.
        assertEquals(activity.getString(R.string.empty_file), toast());
        assertEquals(View.GONE, activity.findViewById(R.id.show_delete_all).getVisibility());
    }

    @Test
    public void selectAllReachesTheSelectionThatDeleteReads() throws IOException {
        write(AppConfig.videoDir, "2024_0101_100000_001.MP4", 10);
        write(AppConfig.videoDir, "2024_0102_100000_002.MP4", 10);
        grantStorage();
        open(true);
        click(R.id.iv_choose);
        ((CheckBox) activity.findViewById(R.id.choose_all_delete)).setChecked(true);
        click(R.id.delete_all);
        confirm();
        CameraRule.idleUntil("the empty tab", () -> list().getCount() == 0);
        assertEquals(0, new File(AppConfig.videoDir).list().length);
    }

    @Test
    public void connectedChangePhoneWaitsThreeSecondsThenOpensTheCameraList() {
        grantStorage();
        open(false);
        // Waits until the connected screen has sent this request to the camera before the first
        // tap.
        CameraRule.idleUntil("the pending-sync switch", () -> rule.camera.requests.contains("/?custom=1&cmd=3001&par=2"));
        click(R.id.change_phone);
        // A tap within three seconds of opening only toasts and starts nothing.
        assertEquals(activity.getString(R.string.qucik_opera), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Moves the main looper's clock on three seconds, so no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.change_phone);
        assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the wait the tap opens ListActivity and this screen finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectedBackReturnsToTheMainScreen() {
        grantStorage();
        open(false);
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiLossMakesTheScreenOffline() {
        grantStorage();
        open(false);
        Intent lost = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        activity.sendBroadcast(lost);
        ShadowLooper.idleMainLooper();
        click(R.id.iv_back);
        // Offline, back only finishes, as for the start screen; MainActivity is not started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineChangePhoneDoesNothingAndBackReturnsToTheStartScreen() {
        grantStorage();
        open(true);
        // Even after three seconds, the offline change_phone starts nothing and keeps the screen
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.change_phone);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        click(R.id.iv_back);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraNotificationsMakeChangePhoneUnusable() {
        grantStorage();
        open(false);
        View changePhone = activity.findViewById(R.id.change_phone);
        // Waits until the screen holds a notification socket to the camera.
        CameraRule.idleUntil("the notification socket", () -> !rule.camera.clients.isEmpty());
        for (String code : new String[]{"6", "3", "7"}) {
            // Made clickable again before each push, so each code is checked on its own.
            changePhone.setClickable(true);
            rule.camera.push(code);
            CameraRule.idleUntil("code " + code, () -> !changePhone.isClickable());
        }
    }

    @Test
    public void localDeleteOnTheBusReloadsTheTab() throws IOException {
        grantStorage();
        open(true);
        // Written after the list loaded, so only a reload can show it.
        write(AppConfig.videoDir, "2024_0101_100000_001.MP4", 10);
        assertEquals(0, list().getCount());
        EventBus.getDefault().post("localDelete");
        // Checked right after posting, with no looper run, so the reload happens inside the post
        // call.
        assertEquals(1, list().getCount());
    }
}
