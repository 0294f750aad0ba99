/*
 * Robolectric tests of VideoActivity with CameraRule in force. Each test opens the activity by
 * tapping a row in LocalFileActivity or ListActivity through tapRow, so the intent is the one
 * those screens build, or with hand-made extras for a camera file. It then drives playback, the
 * map, sharing, download and delete, and checks the files, toasts, started intents and EventBus
 * strings that result. GPS-bearing MOV, MP4 and TS files are assembled byte by byte by mov, mp4
 * and ts, all of which place their records through record; route opens such a file and reads back
 * the polyline drawn on the map. Every screen opened and file written is collected in opened and
 * made, so tearDown can destroy and delete them after each test.
 */
package com.tortetec.LuckyCam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.norvatra.parser.tools.GpsSolver;
import com.norvatra.parser.tools.MovTest;
import com.pelveren.xplayer.XVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import unnamed.AppConfig;
import unnamed.CipherUtil;
import unnamed.FileItem;
import unnamed.NvtKitFacade;

/**
 * VideoActivity opened from a row of the phone's or the camera's file list, or with the extras
 * ListActivity gives where the list cannot show the case. GPS files are built here in the camera's
 * record layout, each record one second of video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /** Beijing (WGS-84); the first point is a GCJ-02 check point, shifted to (39.910226, 116.403714). */
    private static final double[][] BEIJING = {{39.908823, 116.39747}, {39.9091, 116.3980}, {39.9094, 116.3985},
            {39.9097, 116.3990}, {39.9100, 116.3995}};
    /** Taipei: outside GeoFence's mainland border, so never shifted. */
    private static final double[][] TAIPEI = {{25.0330, 121.5654}, {25.0335, 121.5660}, {25.0340, 121.5666}};
    /**
     * Points south and west of zero, so record writes 'S' and 'W' beside unsigned NMEA values; the
     * encrypted MOV test expects the signs back in the route.
     */
    private static final double[][] BUENOS_AIRES = {{-34.6037, -58.3816}, {-34.6040, -58.3820}, {-34.6043, -58.3824}};

    @Rule
    public CameraRule rule = new CameraRule();
    /**
     * Strings posted on EventBus, added by onEventMainThread; tests compare the whole list, so one
     * extra post fails them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Every controller built here or by tapRow, list screens included, so tearDown can destroy all
     * of them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Files deleted after each test: written test videos and the copies that downloads write to
     * videoDir.
     */
    private final List<File> made = new ArrayList<>();
    /**
     * open replaces controller, activity and map together; view, click and rotate act only on the
     * latest VideoActivity.
     */
    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;
    /**
     * Set only by the getMapAsync callback in route; open clears it, so route never reads the map
     * of an earlier activity.
     */
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        // GpsSolver is one object for the whole process and keeps the first key it finds; only
        // reflection resets it, so no test depends on which MOV file an earlier test read.
        Field encrypted = GpsSolver.class.getDeclaredField("isEncrypted");
        encrypted.setAccessible(true);
        encrypted.set(GpsSolver.getInstance(), false);
        // Test videos and downloaded copies go to AppConfig.videoDir, which mkdirs creates when it
        // is missing.
        new File(AppConfig.videoDir).mkdirs();
        // Every source ShadowMediaPlayer prepares reports 10000 ms and no preparation delay, so a
        // video can play through the 3 seconds the tests idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The default bus is process-wide; tearDown unregisters this instance so no later test's
        // events reach it.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // deleteDisabled is static and set by the rotation test; restored here so other tests see
        // deletion allowed.
        AppConfig.deleteDisabled = false;
        // Screens are destroyed before their files are deleted, in reverse order of opening.
        close(opened);
        for (File file : made) {
            file.delete();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted String, matching the method by its
     * name.
     */
    public void onEventMainThread(String event) {
        events.add(event);
    }

    @Test
    public void localVideoPlaysPausesReplaysSharesAndDeletes() throws Exception {
        String name = "2024_0101_120000_001.MOV";
        // 4096 zero bytes hold no atoms and no GPS records; playback still starts, because the
        // shadow player reports a duration for any source.
        openLocal(name, new byte[4096]);
        XVideoView player = activity.findViewById(R.id.view_x_player);
        assertTrue(player.isPlaying());
        assertTrue(view(R.id.movie_share).isEnabled());
        assertEquals(View.GONE, view(R.id.movie_dow).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The shadow player's position follows the looper clock: idling 3 s gives 3000 ms, within
        // 100 ms.
        assertEquals(3000, player.getCurrentPosition(), 100);

        click(R.id.tv_replay);
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.isPlaying());
        // A click on tv_play_location pauses a video that is playing.
        click(R.id.tv_play_location);
        assertFalse(player.isPlaying());

        click(R.id.movie_share);
        // The started intent wraps the SEND intent in EXTRA_INTENT, as a chooser does; its stream
        // is the file URI under videoDir.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse("file://" + AppConfig.videoDir + "/" + name), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(R.id.movie_delete);
        confirm();
        // The delete finishes the activity only after posted work runs, so the test waits for
        // isFinishing before checking the file.
        CameraRule.idleUntil("closed", activity::isFinishing);
        assertFalse(new File(AppConfig.videoDir, name).exists());
        // Deleting a phone file posts exactly one event, localDelete.
        assertEquals(List.of("localDelete"), events);
        assertEquals("a file without GPS records shows no map", View.INVISIBLE, view(R.id.show_map).getVisibility());
    }

    @Test
    public void gpsTrackIsDrawnWithMarkersAndTheCarFollowsPlayback() throws Exception {
        // Five plain float records; record 1 has status 'V', yet all five points come back.
        List<LatLng> route = route("2024_0101_120000_002.MOV", mov(BEIJING, null));
        assertEquals(5, route.size());
        assertNear(39.910226, 116.403714, route.get(0));
        Polyline line = map.getPolylines().get(0);
        assertEquals(0xFF00FF00, line.getColor());
        assertEquals(10f, line.getWidth(), 0f);
        List<Marker> markers = map.getMarkers();
        // In the order they are added: start marker, end marker, then the car, which lies flat on
        // the map.
        assertEquals(3, markers.size());
        assertEquals(R.drawable.origin_en, markers.get(0).getIconResource());
        assertEquals(route.get(0), markers.get(0).getPosition());
        assertEquals(R.drawable.end_en, markers.get(1).getIconResource());
        assertEquals(route.get(4), markers.get(1).getPosition());
        // The map camera opens on the start point at zoom 16.
        assertEquals(route.get(0), map.getCameraPosition().target);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        Marker car = markers.get(2);
        assertEquals(R.drawable.car_alarms, car.getIconResource());
        assertTrue(car.isFlat());

        // At second 3 of the video the car stands on the third record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Polled rather than read once, since the car moves by updates posted while the video
        // plays.
        CameraRule.idleUntil("car on record 3", () -> route.get(2).equals(car.getPosition()));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void mp4ReadsBothLayoutsPlainOrEncryptedAndSkipsEntriesWithoutRecord() throws Exception {
        // Entry 1 has no status byte at either layout offset: skipped, the others still count.
        List<LatLng> plain = route("2024_0101_120000_003.MP4", mp4(TAIPEI, new int[]{40, 0, 72, 40}, null));
        // Entry 1 carries no point, so TAIPEI[0], [1] and [2] sit in entries 0, 2 and 3 at offsets
        // 40, 72 and 40; entry 3 has status 'V' and is still drawn, and TAIPEI is never shifted,
        // so the input points come back.
        assertEquals(3, plain.size());
        for (int i = 0; i < 3; i++) {
            assertNear(TAIPEI[i][0], TAIPEI[i][1], plain.get(i));
        }
        // The zh-rCN qualifiers select the _cn start and end icons.
        assertEquals(R.drawable.origin_cn, map.getMarkers().get(0).getIconResource());
        assertEquals(R.drawable.end_cn, map.getMarkers().get(1).getIconResource());

        // The same three points, the first at offset 72, with encrypted text fields under this
        // key; the two routes must be equal point for point.
        List<LatLng> encrypted = route("2024_0101_120000_004.MP4", mp4(TAIPEI, new int[]{72, 40, 40}, "customer bb gps"));
        assertEquals(plain, encrypted);

        // Without a gps box the parse fails, and the file is closed all the same.
        File noGps = new File(AppConfig.videoDir, "2024_0101_120000_010.MP4");
        // A lone empty moov box, which holds no gps box for the parser to find.
        made.add(Files.write(noGps.toPath(), atom("moov")).toFile());
        Intent intent = tapRow(opened, LocalFileActivity.class, 0, noGps.getName());
        // Threads alive before the open are excluded, so only threads started for this file are
        // joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        open(intent);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A new thread is joined, for up to 20 s, when its stack is empty or shows a
            // VideoActivity frame, so the parse has ended before open files are checked.
            if (!before.contains(thread) && Arrays.toString(thread.getStackTrace()).matches("\\[]|.*VideoActivity.*")) {
                thread.join(20000);
            }
        }
        // On Linux each entry of /proc/self/fd links to a file the process holds open; comparing
        // canonical paths finds the MP4 among them.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("the MP4 is left open", noGps.getCanonicalFile().equals(fd.getCanonicalFile()));
        }
    }

    @Test
    public void tsReadsTheGpsPacketsPlainOrEncrypted() throws Exception {
        double[][] shanghai = {{31.228333, 121.47}, {31.2286, 121.4705}, {31.2289, 121.4710}};
        // Three GPS packets, record 1 with status 'V'; all three are kept.
        List<LatLng> plain = route("2024_0101_120000_005.TS", ts(shanghai, null));
        assertEquals(3, plain.size());
        // Unlike TAIPEI, this mainland point comes back shifted, so the shifted value is checked
        // rather than the input.
        assertNear(31.226400, 121.474535, plain.get(0));

        List<LatLng> encrypted = route("2024_0101_120000_006.TS", ts(shanghai, "customer ss gps"));
        assertEquals(plain, encrypted);

        // An encrypted packet whose latitude text starts with a zero byte is skipped.
        byte[] file = ts(BEIJING, "customer ss gps");
        // 376 * 2 reaches the third video/GPS pair, +188 its GPS packet, +34 the status byte and
        // +4 the latitude text, so this zeroes the first Base64 byte of record 2's latitude.
        file[376 * 2 + 188 + 38] = 0;
        // Only that record is dropped; the other four still count.
        assertEquals(BEIJING.length - 1, route("2024_0101_120000_009.TS", file).size());
    }

    @Test
    public void movReadsRecordsEncryptedUnderAKeyOfTheSolverOnly() throws Exception {
        // The solver checks its own word ("samplevendor"): a file made for the activity's keys
        // reads as plain, so the route is drawn from its text taken as floats.
        List<LatLng> plain = route("2024_0101_120000_007.MOV", mov(BUENOS_AIRES, "acmevendor gps", "acmevendor"));
        assertEquals(3, plain.size());
        assertTrue(Math.abs(plain.get(0).latitude - BUENOS_AIRES[0][0]) > 1);

        // The same points with the solver's check word: the records decrypt and match
        // BUENOS_AIRES, signs included.
        List<LatLng> route = route("2024_0101_120000_008.MOV", mov(BUENOS_AIRES, "customer cc gps", "samplevendor"));
        assertEquals(3, route.size());
        for (int i = 0; i < 3; i++) {
            assertNear(BUENOS_AIRES[i][0], BUENOS_AIRES[i][1], route.get(i));
        }
    }

    @Test
    public void cameraVideoStreamsAndDownloadsWithProgress() throws Exception {
        String name = "2024_0101_120000_010.MOV";
        // A 3000-byte file placed in the camera's folder; the download must reproduce it byte for
        // byte.
        File original = rule.addFile(name, 3000);
        File copy = new File(AppConfig.videoDir, name);
        made.add(copy);
        // Opened from its ListActivity row, so the extras are the ones that screen builds.
        openCamera(name);
        assertTrue(((XVideoView) view(R.id.view_x_player)).isPlaying());
        // A camera video offers download, but neither share nor location.
        assertEquals(View.GONE, view(R.id.movie_share).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_play_location).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.movie_dow).getVisibility());

        click(R.id.movie_dow);
        // The download runs behind ProgressDialog2 until the activity finishes itself.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog2);
        CameraRule.idleUntil("download done", activity::isFinishing);
        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(activity.getString(R.string.toast_download_success), ShadowToast.getTextOfLatestToast());
        // A completed download posts only success.
        assertEquals(List.of("success"), events);
    }

    @Test
    public void downloadIsRefusedForEmptyTooLargeOrBadNamesAndDroppedWhenIncomplete() throws Exception {
        String name = "2024_0101_120000_011.MOV";
        // One past Integer.MAX_VALUE, a size that does not fit an int.
        long big = 2147483648L;
        // Each row gives name, listed size and expected toast. A size of 0 is bad, and twice the
        // free space is too much. The 2^31 row expects not_enough_space when the disk has less
        // free space and large_file otherwise, so it holds on any machine. A name with ../ is bad.
        Object[][] refusals = {{name, "0", R.string.bad_file},
                {name, "" + AppConfig.getFreeSpace() * 2, R.string.not_enough_space},
                {name, "" + big, big >= AppConfig.getFreeSpace() ? R.string.not_enough_space : R.string.large_file},
                {"../" + name, "3000", R.string.bad_file}};
        for (Object[] refusal : refusals) {
            // attr 32 is what the camera lists for an unlocked file; only the name and size vary
            // between rows.
            openCamera((String) refusal[0], (String) refusal[1], "32", 1);
            click(R.id.movie_dow);
            assertEquals(activity.getString((int) refusal[2]), ShadowToast.getTextOfLatestToast());
            // A refusal only toasts and the screen stays open; each loop pass opens a fresh screen
            // all the same.
            assertFalse(activity.isFinishing());
        }

        // A copy of another size than the camera listed is deleted.
        name = "2024_0101_120000_012.MOV";
        rule.addFile(name, 3000);
        // The camera holds 3000 bytes but the extras claim 5000, so the finished copy does not
        // match; it is deleted and the download error toast shows.
        openCamera(name, "5000", "32", 1);
        click(R.id.movie_dow);
        CameraRule.idleUntil("download done", activity::isFinishing);
        assertFalse(new File(AppConfig.videoDir, name).exists());
        assertEquals(activity.getString(R.string.muti_dowload_excepyion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraVideoDeleteSends4003UnlessTheFileIsLocked() throws Exception {
        String name = "2024_0101_120000_013.MOV";
        File original = rule.addFile(name, 3000);
        // A locked name is listed with ATTR 33, and the camera refuses its 4003.
        rule.camera.locked.add(name);
        openCamera(name);
        click(R.id.movie_delete);
        confirm();
        // The refusal shows file_attr and leaves the screen open.
        assertEquals(activity.getString(R.string.file_attr), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        rule.camera.locked.clear();
        // Unlocked, the same file is opened again from a fresh list, now listed with ATTR 32.
        openCamera(name);
        click(R.id.movie_delete);
        confirm();
        CameraRule.idleUntil("closed", activity::isFinishing);
        // The str parameter is the camera path A:\CARDV\MOVIE\name, percent-encoded (%3A for ':',
        // %5C for the backslash).
        assertTrue(rule.camera.requests.contains("/?custom=1&cmd=4003&str=A%3A%5CCARDV%5CMOVIE%5C" + name));
        assertFalse(original.exists());
        assertEquals(List.of("delete"), events);
    }

    @Test
    public void lostWifiClosesACameraVideoOnly() throws Exception {
        new NvtKitFacade(RuntimeEnvironment.getApplication(), null); // the session the start screen opens
        // A DISCONNECTED Wi-Fi NetworkInfo, sent through NETWORK_STATE_CHANGED_ACTION as the
        // system would send it.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        Intent broadcast = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, lost);
        openLocal("2024_0101_120000_014.MOV", new byte[16]);
        activity.sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        // A phone video stays open when the connection is lost.
        assertFalse(activity.isFinishing());

        openCamera("2024_0101_120000_015.MOV", "3000", "32", 1);
        activity.sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        // The same broadcast finishes a video opened with the camera's extras.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void landscapeHidesTheButtonsPortraitShowsThoseOfTheSource() throws Exception {
        openLocal("2024_0101_120000_016.MOV", new byte[16]);
        // Once applied by configurationChange, landscape hides all three buttons whatever the
        // source.
        rotate("+land");
        assertButtons(View.GONE, View.GONE, View.GONE);
        rotate("+port");
        // Portrait for a phone file shows share and delete, and no download.
        assertButtons(View.VISIBLE, View.GONE, View.VISIBLE);

        // A camera file on the eMMC (memory 0) cannot be deleted where the camera forbids it.
        AppConfig.deleteDisabled = true;
        // memory 0 with deleteDisabled set leaves only download in portrait.
        openCamera("2024_0101_120000_017.MOV", "3000", "32", 0);
        rotate("+land");
        assertButtons(View.GONE, View.GONE, View.GONE);
        rotate("+port");
        assertButtons(View.GONE, View.VISIBLE, View.GONE);
    }

    @Test
    public void movTestPrintsTheRecordsOfTheMovFileAtItsPath() throws Exception {
        // The five BEIJING records as plain floats, written where MovTest reads them.
        String text = movTest(mov(BEIJING, null));
        // Splitting on the speed label gives one piece more than its occurrences, so this counts
        // the records printed.
        assertEquals(BEIJING.length, text.split("速度:").length - 1);
        for (int i = 0; i < BEIJING.length; i++) {
            // Record n prints speed 42.5 + n, the date 2024/1/1 and the time 12/0/n, read from the
            // ints that record writes before the status byte.
            assertTrue(text.contains("速度:" + (42.5f + i) + "\n时间: 2024/1/1\n时间:12/0/" + i + "\n"));
        }
    }

    @Test
    public void movTestReadsAnyVendorCodeAndPrintsNothingWithoutAnAudioTrack() throws Exception {
        // The vendor code of the audio sample description (file bytes 136-139) has a byte of 10.
        byte[] file = mov(BEIJING, null);
        file[139] = 10;
        assertEquals(BEIJING.length, movTest(file).split("速度:").length - 1);

        // The only track is a video track ("vide" in place of the handler type "soun").
        file = mov(BEIJING, null);
        // moov 8 + trak 8 + tkhd 8 + mdia 8 + mdhd 8 + hdlr header 8 + its 8 zero bytes put the
        // handler type at byte 56.
        System.arraycopy("vide".getBytes(StandardCharsets.ISO_8859_1), 0, file, 56, 4);
        assertEquals("", movTest(file));
    }

    // ---- helpers ----

    /** Writes the file at the path MovTest reads, runs it and gives what it prints. */
    private String movTest(byte[] file) throws Exception {
        // With '/' as the separator, the backslashes stay part of one name, so this writes a
        // single file in the working directory; tearDown deletes it.
        made.add(Files.write(new File("D:\\Rev\\2018_0401_190910_216.MOV").toPath(), file).toFile());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured as UTF-8 because the printed labels are not ASCII; System.out is
        // restored in finally even if main throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            MovTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    private void rotate(String qualifiers) {
        // A leading '+' adds the qualifier to the current configuration instead of replacing it.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange();
        ShadowLooper.idleMainLooper();
    }

    private void assertButtons(int share, int download, int delete) {
        assertEquals(share, view(R.id.movie_share).getVisibility());
        assertEquals(download, view(R.id.movie_dow).getVisibility());
        assertEquals(delete, view(R.id.movie_delete).getVisibility());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling after the click runs the work the handler posted, so assertions see its effect.
        ShadowLooper.idleMainLooper();
    }

    /** Presses the positive button of the CustomDialog on screen. */
    private static void confirm() {
        // Takes the latest dialog created to be the confirmation and presses the view with id
        // positiveButton in it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertNear(double lat, double lon, LatLng point) {
        // A float keeps ddmm.mmmm to about 1e-5 degrees.
        assertEquals(lat, point.latitude, 2e-5);
        assertEquals(lon, point.longitude, 2e-5);
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume with the given intent.
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        opened.add(controller);
        activity = controller.get();
        // Cleared so that route waits for the new activity's map.
        map = null;
        ShadowLooper.idleMainLooper();
    }

    /** A phone video, opened from its row in LocalFileActivity. */
    private void openLocal(String name, byte[] content) throws Exception {
        // The file exists before the list screen opens, so LocalFileActivity can list it.
        made.add(Files.write(new File(AppConfig.videoDir, name).toPath(), content).toFile());
        open(tapRow(opened, LocalFileActivity.class, 0, name));
    }

    /** A camera video, opened from its row in ListActivity. */
    private void openCamera(String name) {
        open(tapRow(opened, ListActivity.class, 0, name));
    }

    /** With the extras ListActivity gives a camera video that is not on the phone. */
    private void openCamera(String name, String size, String attr, int memory) {
        // Size and attr go in as strings and memory as an int; the URL points at AppConfig's host,
        // and isLive is true.
        open(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("isLive", true)
                .putExtra("attr", attr).putExtra("size", size).putExtra("name", name)
                .putExtra("path", "A:\\CARDV\\MOVIE\\" + name).putExtra("memory", memory)
                .putExtra("url", "http://" + AppConfig.getHost() + "/CARDV/MOVIE/" + name).putExtra("type", "list"));
    }

    /**
     * Opens the file list screen (after a click on its tab view, if not 0), taps the row of that
     * name as the user does and gives the intent the screen starts.
     */
    static Intent tapRow(List<ActivityController<?>> opened, Class<? extends Activity> screen, int tab, String name) {
        ActivityController<? extends Activity> list = Robolectric.buildActivity(screen).setup();
        opened.add(list);
        // A tab of 0 means no click; otherwise the view with that id is clicked before the rows
        // are read.
        if (tab != 0) {
            list.get().findViewById(tab).performClick();
        }
        ListView rows = list.get().findViewById(R.id.custom_list);
        // A one-element array, because the lambda cannot assign a local; it stays -1 until the row
        // is found.
        int[] row = {-1};
        CameraRule.idleUntil("row " + name, () -> {
            // Every poll scans all rows and keeps the last match, so with a duplicate name the
            // later row is tapped; only FileItem rows are compared.
            for (int i = 0; i < rows.getCount(); i++) {
                if (rows.getItemAtPosition(i) instanceof FileItem && name.equals(((FileItem) rows.getItemAtPosition(i)).getName())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // A tap with no row view, the position doubling as id; the screen reacts by starting the
        // next activity.
        rows.performItemClick(null, row[0], row[0]);
        // Takes the intent the tap started without launching it; the same call would not return it
        // again.
        return shadowOf(list.get()).getNextStartedActivity();
    }

    /** Destroys the screens, the last opened first. */
    static void close(List<ActivityController<?>> opened) {
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Each screen is paused, stopped and destroyed in turn, later screens before those
            // that opened them.
            opened.get(i).pause().stop().destroy();
        }
    }

    /** Opens a phone video and gives the route drawn from its GPS records. */
    private List<LatLng> route(String name, byte[] content) throws Exception {
        openLocal(name, content);
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        CameraRule.idleUntil("route of " + name, () -> map != null && !map.getPolylines().isEmpty());
        // A file with GPS records shows the map button.
        assertEquals(View.VISIBLE, view(R.id.show_map).getVisibility());
        return map.getPolylines().get(0).getPoints();
    }

    /** NMEA ddmm.mmmm text of a degree value. */
    private static String nmea(double degrees) {
        double abs = Math.abs(degrees);
        // Degrees to degree-minutes: 39.908823 gives 39 * 100 + 0.908823 * 60 = 3954.5294. The
        // sign is dropped and carried by the N/S/E/W letters that record writes.
        return String.format(Locale.ROOT, "%.4f", Math.floor(abs) * 100 + (abs - Math.floor(abs)) * 60);
    }

    /** As the camera encrypts a field: RC4 under the key, then Base64. */
    private static byte[] encrypt(String text, String key) {
        return Base64.getEncoder().encode(CipherUtil.rc4(text.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Record n with its status byte at s: taken 2024/1/1 12:00:n at speed 42.5 + n; floats, or
     * with a key text fields and the check word at s+64.
     */
    private static void record(byte[] f, int s, int n, char status, double[] point, String key, String check) {
        ByteBuffer b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
        // Six little-endian ints before the status byte hold 12, n, 0, 24, 1 and 1, which the
        // readers show as 12/0/n on 2024/1/1.
        b.putInt(s - 24, 12).putInt(s - 20, n).putInt(s - 16, 0).putInt(s - 12, 24).putInt(s - 8, 1).putInt(s - 4, 1);
        // Speed sits after the two floats in a plain record, or after the two text fields in an
        // encrypted one.
        b.putFloat(key == null ? s + 12 : s + 44, 42.5f + n);
        b.put(s, (byte) status).put(s + 1, (byte) (point[0] < 0 ? 'S' : 'N')).put(s + 2, (byte) (point[1] < 0 ? 'W' : 'E'));
        if (key == null) {
            // Plain records keep latitude and longitude as floats at s+4 and s+8.
            b.putFloat(s + 4, Float.parseFloat(nmea(point[0]))).putFloat(s + 8, Float.parseFloat(nmea(point[1])));
        } else {
            // Encrypted text runs from s+4 (latitude), s+24 (longitude) and s+64 (check word).
            // Each Base64 field must end before the next: a 9-character latitude becomes 9 RC4
            // bytes and then 12 Base64 characters.
            b.position(s + 4);
            b.put(encrypt(nmea(point[0]), key)).position(s + 24);
            b.put(encrypt(nmea(point[1]), key)).position(s + 64);
            b.put(encrypt(check, key));
        }
    }

    private static byte[] atom(String type, byte[]... parts) {
        // The size counts the 8-byte header plus every part: atom("tkhd") is just the size 8 and
        // the type. ByteBuffer writes the size big-endian, as MP4 boxes need.
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        ByteBuffer b = ByteBuffer.allocate(size).putInt(size).put(type.getBytes(StandardCharsets.ISO_8859_1));
        for (byte[] part : parts) {
            b.put(part);
        }
        return b.array();
    }

    private static byte[] mov(double[][] points, String key) {
        return mov(points, key, "samplevendor");
    }

    /**
     * The audio track's stbl holds stsd (8000 Hz, 1 channel, 16 bit: records based at 16384)
     * and, fifth, a free atom with the record table.
     */
    private static byte[] mov(double[][] points, String key, String check) {
        // Offsets follow the QuickTime sound sample description: format at 12, data reference
        // index at 22, channels at 32, sample size at 34 and the integer part of the 16.16 sample
        // rate at 40.
        ByteBuffer stsd = ByteBuffer.allocate(44).putInt(0).putInt(1).putInt(36).put("twos".getBytes(StandardCharsets.ISO_8859_1));
        stsd.putShort(22, (short) 1).putShort(32, (short) 1).putShort(34, (short) 16).putShort(40, (short) 8000);
        // After 8 zero bytes the table lists each record block's offset from the 16384 base: 0,
        // 160, 320 and so on.
        ByteBuffer table = ByteBuffer.allocate(8 + 4 * points.length).position(8);
        // 16384 bytes ahead of the records, then one 160-byte block per point, with the status
        // byte at +72 in each block.
        byte[] f = new byte[16384 + 160 * points.length];
        for (int i = 0; i < points.length; i++) {
            table.putInt(160 * i);
            record(f, 16384 + 160 * i + 72, i, i == 1 ? 'V' : 'A', points[i], key, check);
        }
        byte[] moov = atom("moov", atom("trak", atom("tkhd"), atom("mdia", atom("mdhd"),
                atom("hdlr", new byte[8], "soun".getBytes(StandardCharsets.ISO_8859_1)),
                atom("minf", atom("smhd"), atom("hdlr"), atom("dinf"), atom("stbl", atom("stsd", stsd.array()),
                        atom("stts"), atom("stsc"), atom("stsz"), atom("free", table.array()))))));
        // moov is copied over the zero-filled start, so it must stay below 16384 bytes, which this
        // tree does.
        System.arraycopy(moov, 0, f, 0, moov.length);
        return f;
    }

    /**
     * moov{"gps "{count, (offset, size)...}} and mdat with one 256-byte entry per layout: the
     * status byte at +40 or +72, or (0) none; a point is used for each entry that has one.
     */
    private static byte[] mp4(double[][] points, int[] layouts, String key) {
        // The gps box payload: 4 zero bytes, the entry count, then (offset, 256) for each entry.
        ByteBuffer gps = ByteBuffer.allocate(8 + 8 * layouts.length).putInt(0).putInt(layouts.length);
        // Entries start at base + 8, past the moov (24 + 8 * count bytes) and the mdat header:
        // four layouts give base 96 and entries at 104, 360, 616 and 872.
        int base = 64 + 8 * layouts.length;
        byte[] f = new byte[base + 8 + 256 * layouts.length];
        for (int i = 0, p = 0; i < layouts.length; i++) {
            gps.putInt(base + 8 + 256 * i).putInt(256);
            if (layouts[i] != 0) {
                // p advances only on entries with a layout, so points fill the entries that carry
                // a record; the last entry gets status 'V'.
                record(f, base + 8 + 256 * i + layouts[i], p, i == layouts.length - 1 ? 'V' : 'A', points[p++], key, "acmevendor");
            }
        }
        byte[] moov = atom("moov", atom("gps ", gps.array()));
        System.arraycopy(moov, 0, f, 0, moov.length);
        // The mdat header follows moov directly; its size runs from moov's end to the end of f.
        ByteBuffer.wrap(f).putInt(moov.length, f.length - moov.length).put(moov.length + 4, "mdat".getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    /** One GPS packet (47 43 00, record at +34) a point, each after a video packet (47 41 00). */
    private static byte[] ts(double[][] points, String key) {
        // Two 188-byte packets per point: video at 376 * i and GPS at 376 * i + 188.
        byte[] f = new byte[188 * 2 * points.length];
        for (int i = 0; i < points.length; i++) {
            // 0x47 is the MPEG-TS sync byte; the next two bytes hold the PID field, which tells
            // video packets from GPS ones.
            ByteBuffer.wrap(f).put(376 * i, new byte[]{0x47, 0x41, 0}).put(376 * i + 188, new byte[]{0x47, 0x43, 0});
            record(f, 376 * i + 188 + 34, i, i == 1 ? 'V' : 'A', points[i], key, "acmevendor");
        }
        return f;
    }
}
