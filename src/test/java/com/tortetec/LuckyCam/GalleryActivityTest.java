/*
 * Opens GalleryActivity from a row of LocalFileActivity or ListActivity through
 * VideoActivityTest.tapRow, or with hand-built extras. It checks show, share, download, delete and
 * back against a JPEG in the phone's photoDir or the camera's card folder. The test registers
 * itself on the default EventBus, and onEventMainThread records the string events the activity
 * posts, which are compared as exact lists. Every controller goes into opened, so tearDown can
 * close them all through VideoActivityTest.close.
 */
package com.tortetec.LuckyCam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;
import unnamed.AppConfig;

/** GalleryActivity opened from a row of the phone's or the camera's file list. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule
    public CameraRule rule = new CameraRule();
    /**
     * CopyOnWriteArrayList, so appends and reads need no locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private GalleryActivity activity;

    @Before
    public void setUp() {
        // Registered before any screen opens, and unregistered in tearDown so a later test's
        // instance is not called.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        VideoActivityTest.close(opened);
    }

    /**
     * EventBus finds this handler by its name and String parameter. Only String events are
     * recorded.
     */
    public void onEventMainThread(String event) {
        events.add(event);
    }

    @Test
    public void phonePhotoIsShownSharedAndDeleted() throws Exception {
        String name = "2024_0101_120000_001.JPG";
        // Written under photoDir, so LocalFileActivity lists it as a phone photo.
        File photo = jpeg(new File(AppConfig.photoDir, name));
        open(VideoActivityTest.tapRow(opened, LocalFileActivity.class, R.id.button_photo, name));
        assertEquals(name, ((TextView) activity.findViewById(R.id.photo_name)).getText().toString());
        CameraRule.idleUntil("photo shown", () -> ((ImageView) activity.findViewById(R.id.iv_show)).getDrawable() != null);

        click(R.id.share_photo);
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT. That intent shares the
        // photo as a file URI.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("file://" + photo.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(R.id.delete_photo);
        // Confirming deletes the phone file, finishes the activity and posts localDelete.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        CameraRule.idleUntil("closed", activity::isFinishing);
        assertFalse(photo.exists());
        assertEquals(List.of("localDelete"), events);
    }

    @Test
    public void cameraPhotoIsDownloadedOrDeletedUnlessLockedAndBackCloses() throws Exception {
        String name = "2024_0101_120000_002.JPG";
        // Placed in the camera's folder, so the camera serves it under CARDV/PHOTO.
        File original = jpeg(new File(rule.folder, name));
        openCamera(name);
        CameraRule.idleUntil("photo shown", () -> ((ImageView) activity.findViewById(R.id.iv_show)).getDrawable() != null);
        click(R.id.download_photo);
        // Download finishes the activity. The copy must match byte for byte and is removed so
        // later steps start without it.
        CameraRule.idleUntil("downloaded", activity::isFinishing);
        File copy = new File(AppConfig.photoDir, name);
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));
        copy.delete();
        assertEquals(activity.getString(R.string.toast_download_success), ShadowToast.getTextOfLatestToast());

        // Same photo with size "0": download is refused with the bad_file toast.
        openCamera(name, "0");
        click(R.id.download_photo);
        assertEquals(activity.getString(R.string.bad_file), ShadowToast.getTextOfLatestToast());

        // With the name in camera.locked, confirming delete toasts file_attr instead.
        rule.camera.locked.add(name);
        openCamera(name);
        click(R.id.delete_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.file_attr), ShadowToast.getTextOfLatestToast());

        rule.camera.locked.clear();
        openCamera(name);
        click(R.id.delete_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        CameraRule.idleUntil("deleted", activity::isFinishing);
        // The delete goes out as cmd 4003 with the card path A:\CARDV\PHOTO\ plus name,
        // URL-encoded.
        assertTrue(rule.camera.requests.contains("/?custom=1&cmd=4003&str=A%3A%5CCARDV%5CPHOTO%5C" + name));
        assertFalse(original.exists());
        // Camera delete posts success, then delete, in that order.
        assertEquals(List.of("success", "delete"), events);

        openCamera(name, "1");
        // Back finishes at once, with no idling needed.
        click(R.id.back_photo);
        assertTrue(activity.isFinishing());
    }

    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 64 by 48 all-black image, written by ImageIO as a valid JPEG.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs work the click posted to the main looper before the test checks.
        ShadowLooper.idleMainLooper();
    }

    private void open(Intent intent) {
        ActivityController<GalleryActivity> screen = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        opened.add(screen);
        activity = screen.get();
        // Runs work posted during creation, such as loading the photo.
        ShadowLooper.idleMainLooper();
    }

    private void openCamera(String name) {
        // Taps the row with this name in ListActivity, passing 0 where the phone case passes
        // R.id.button_photo.
        open(VideoActivityTest.tapRow(opened, ListActivity.class, 0, name));
    }

    /** With the extras ListActivity gives a camera photo not on the phone, and this size. */
    private void openCamera(String name, String size) {
        open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("isLive", true)
                .putExtra("name", name).putExtra("path", "A:\\CARDV\\PHOTO\\" + name).putExtra("size", size)
                .putExtra("attr", "32").putExtra("memory", 1).putExtra("type", "list")
                .putExtra("url", "http://" + AppConfig.getHost() + "/CARDV/PHOTO/" + name).putExtra("position", 0));
    }
}
