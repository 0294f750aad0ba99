/*
 * Exercises the camera protocol end to end under Robolectric, against the camera that CameraRule
 * serves on the app host's port 80. Each test sets up state on rule.camera, calls the client code,
 * and checks both the returned values and what the camera recorded. Asynchronous results are
 * awaited by idling the main looper through CameraRule.idleUntil. The client's event handler and
 * timeout are static and outlive a test, so tearDown resets them.
 */
package com.tortetec.LuckyCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;


import com.sun.net.httpserver.HttpServer;
import com.tortetec.adapter.CopyFileAdapter;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import unnamed.AppConfig;
import unnamed.CameraClient;
import unnamed.CameraOptions;
import unnamed.CopyFileItem;
import unnamed.DateUtils;
import unnamed.FileEntry;
import unnamed.MediaItemStore;
import unnamed.NetworkCommandClient;
import unnamed.NvtKitFacade;
import unnamed.SettingsStore;

/** The camera protocol layer (NvtKitFacade, CameraCommandClient, CameraClient, ...) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraProtocolTest {
    @Rule
    public CameraRule rule = new CameraRule();

    private final List<String> events = new ArrayList<>();
    /**
     * Records each message's obj as text, in arrival order; events.add returns true, so the
     * callback marks every message as handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> events.add(String.valueOf(msg.obj)));

    @After
    public void tearDown() {
        // Without this reset, a later test would inherit this test's handler or the 400 ms timeout
        // that one test sets.
        NvtKitFacade.removeEventHandler();
        NvtKitFacade.setTimeoutMs(30000);
    }

    /** The 9999 handshake's outcome: "ok", or the error's message. */
    private static String handshake() {
        AtomicReference<String> result = new AtomicReference<>();
        // The result is read as soon as sendCommand returns, so a null here means no callback had
        // run by then.
        NetworkCommandClient.sendCommand(ShadowNetwork.newInstance(1), network -> result.set("ok"),
                e -> result.set(e.getMessage()));
        return result.get();
    }

    /** Listens on 3333 as the screens do, after ending a listener an earlier test may have left. */
    private void listen() {
        // The 50 ms pause gives the ended listener time to go before the new handler is set, so
        // clients holds this test's connection.
        NvtKitFacade.removeEventHandler();
        sleep(50);
        NvtKitFacade.setEventHandler(handler);
        // Returns only once the camera has accepted a socket.
        CameraRule.idleUntil("the 3333 connection", () -> !rule.camera.clients.isEmpty());
    }

    @Test
    public void handshakeAcceptsTheCameraReply() {
        assertEquals("ok", handshake());
        // str carries the challenge, so only decimal digits may follow it.
        assertTrue(rule.camera.requests.stream().anyMatch(r -> r.matches("/\\?custom=1&cmd=9999&str=\\d+")));
    }

    @Test
    public void handshakeRefusesAnotherKeyAndAnyOtherHttpStatus() throws IOException {
        // Under a key other than the client's, the reply decrypts to a different string, so the
        // check fails.
        rule.camera.key = "another key";
        assertEquals("rc4 check failed", handshake());

        rule.camera.stop();
        // Port 80 is free once the camera is stopped, so this server can take its place.
        HttpServer other = HttpServer.create(new InetSocketAddress(AppConfig.getHost(), 80), 0);
        other.createContext("/", ex -> {
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        other.start();
        try {
            assertEquals("error http status code: 404", handshake());
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void modeSwitchAndStatusMap() {
        // The test switches to mode 0 and then to 2, so a camera left in its first mode would fail
        // the second check.
        assertEquals("success", NvtKitFacade.switchMode(0));
        assertEquals(0, rule.camera.mode);
        assertEquals(0, NvtKitFacade.getMode());
        assertEquals("success", NvtKitFacade.switchMode(2));
        assertEquals(2, rule.camera.mode);

        Map<String, String> status = NvtKitFacade.getSettingsMap();
        // 2002 must echo the camera's own setting, and 2016, the recording flag, is "0" while the
        // camera is idle.
        assertEquals(rule.camera.settings.get("2002"), status.get("2002"));
        assertEquals("0", status.get("2016"));
    }

    @Test
    public void recordStartAndStopSeenInStatus() {
        assertEquals("0", SettingsStore.startRecord());
        assertEquals("1", NvtKitFacade.getSettingsMap().get("2016"));
        // Moving the start time back 5000 ms makes the camera report at least 5 seconds of
        // recording without the test having to wait.
        rule.camera.recordStartMs -= 5000;
        assertTrue(Long.parseLong(NvtKitFacade.getRecordingTime()) >= 5);

        assertEquals("success", NvtKitFacade.stopMovieRecord());
        assertEquals("0", NvtKitFacade.getSettingsMap().get("2016"));
        // After the stop, both the flag and the elapsed time return to "0".
        assertEquals("0", NvtKitFacade.getRecordingTime());
    }

    @Test
    public void menuLoadsIntoTheOptionLists() {
        // LinkedHashMap keeps "3" before "1", so the lists must follow the camera's order rather
        // than sorted keys.
        Map<String, String> resolutions = new LinkedHashMap<>();
        resolutions.put("3", "2560*1440 30P");
        resolutions.put("1", "1920*1080 60P");
        rule.camera.menu.put("2002", resolutions);

        new CameraOptions().loadOptions();

        assertEquals(Arrays.asList("2560*1440 30P", "1920*1080 60P"), CameraOptions.resolutionNames);
        assertEquals(Arrays.asList("3", "1"), CameraOptions.resolutionKeys);
        assertEquals("[2560*1440 30P=3, 1920*1080 60P=1]", MediaItemStore.getInstance().getItems().toString());
        // The loop-record list starts with the app's add_set_close string rather than an entry
        // from the camera.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.add_set_close),
                CameraOptions.loopRecordNames.get(0));
    }

    @Test
    public void fileListHoldsTheCardsFiles() throws IOException {
        rule.addFile("2024_0101_000000_001A.MP4", 2048);
        rule.addFile("2024_0101_000100_002.JPG", 300);
        // Locking the photo should make its ATTR 33, against 32 for the unlocked movie.
        rule.camera.locked.add("2024_0101_000100_002.JPG");

        List<FileEntry> files = CameraClient.parseFileList(
                NvtKitFacade.readUrl("http://" + AppConfig.getHost() + "/?custom=1&cmd=3015"));

        assertEquals(2, files.size());
        FileEntry movie = files.get(0), photo = files.get(1);
        assertEquals("2024_0101_000000_001A.MP4", movie.name);
        // The path is the camera's card path with backslashes, not the HTTP path.
        assertEquals("A:\\CARDV\\MOVIE\\2024_0101_000000_001A.MP4", movie.path);
        assertEquals("2048", movie.size);
        assertEquals("32", movie.attr);
        assertEquals("300", photo.size);
        assertEquals("33", photo.attr);
        // Only the shape of TIME is checked, not its value.
        assertTrue(movie.time.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertFalse(movie.timeCode.isEmpty());
    }

    @Test
    public void deleteRemovesTheFile() throws IOException {
        File file = rule.addFile("2024_0101_000000_001A.MP4", 10);

        String path = "A:\\CARDV\\MOVIE\\" + file.getName();
        // The card path is URL-encoded as ISO-8859-1, so the colon and the backslashes go out as
        // %3A and %5C.
        assertEquals("success", NvtKitFacade.deleteFile(URLEncoder.encode(path, "ISO-8859-1")));
        assertFalse(file.exists());
        // A second delete of a file that is already gone gives null rather than "success".
        assertNull(NvtKitFacade.deleteFile(URLEncoder.encode(path, "ISO-8859-1")));
    }

    @Test
    public void copyReachesHundredForEachFileInTurn() throws IOException {
        rule.addFile("A.MP4", 10);
        rule.addFile("B.MP4", 10);
        rule.camera.copyStep = 50;
        String base = "http://" + AppConfig.getHost() + "/CARDV/MOVIE/";
        List<CopyFileItem> items = Arrays.asList(new CopyFileItem("A.MP4", base + "A.MP4", 0),
                new CopyFileItem("B.MP4", base + "B.MP4", 0));
        boolean[] finished = {false};
        CopyFileAdapter adapter = new CopyFileAdapter(RuntimeEnvironment.getApplication());
        adapter.setListener(() -> finished[0] = true);
        adapter.setDataList(items);

        adapter.startCopy();
        try {
            long end = System.currentTimeMillis() + 10000;
            // Idles the main looper in 250 ms slices for up to 10 s, sleeping between slices so
            // the copy's background work can move on.
            while (!finished[0] && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                sleep(20);
            }
        } finally {
            // Sits in finally, so a failed wait still ends the copy before the next test.
            adapter.stopCopy();
        }

        assertTrue(finished[0]);
        // The order A then B shows the files were copied one after the other.
        assertEquals(Arrays.asList("A.MP4", "B.MP4"), rule.camera.copied);
        assertEquals(100, items.get(0).getProgress());
        assertEquals(100, items.get(1).getProgress());
    }

    @Test
    public void pushedCodeReachesTheHandler() {
        listen();
        rule.camera.push("9");
        // The pause sends the two codes at separate times.
        sleep(50);
        rule.camera.push("-10");
        CameraRule.idleUntil("both codes", () -> events.size() >= 2);
        // Compared as an exact list: each code arrives once, as one message, in the order pushed.
        assertEquals(Arrays.asList("9", "-10"), events);
    }

    @Test
    public void timeoutsPostTheirCodes() throws IOException {
        listen();
        // 400 ms is shorter than the 1000 ms reply delay, so the read times out, returns null and
        // posts -1001.
        NvtKitFacade.setTimeoutMs(400);
        rule.camera.replyDelayMs = 1000;
        assertNull(NvtKitFacade.getMaxRecordTime());
        CameraRule.idleUntil("-1001", () -> events.contains("-1001"));

        // A camera that accepts no more connections: its listen queue is full.
        rule.camera.stop();
        InetSocketAddress address = new InetSocketAddress(AppConfig.getHost(), 80);
        try (ServerSocket full = new ServerSocket()) {
            // A backlog of 1 lets only a few connections queue, and how many is up to the OS. The
            // test therefore tries up to four, each with a 300 ms limit.
            full.bind(address, 1);
            List<Socket> queued = new ArrayList<>();
            try {
                for (int i = 0; i < 4; i++) {
                    queued.add(new Socket());
                    queued.get(i).connect(address, 300);
                }
            } catch (SocketTimeoutException queueFull) {
                // Runs only after a connect has timed out, when the queue is full and the client
                // cannot get in.
                assertNull(NvtKitFacade.getMaxRecordTime());
            } finally {
                for (Socket s : queued) {
                    s.close();
                }
            }
        }
        // The refused connection posts -1002, distinct from the read timeout's -1001.
        CameraRule.idleUntil("-1002", () -> events.contains("-1002"));
    }

    @Test
    public void settersChangeWhatTheCameraReports() {
        assertEquals("success", NvtKitFacade.setMovieResolution("2"));
        assertEquals("success", NvtKitFacade.setWifiName("CARDV-NEW"));

        Map<String, String> status = NvtKitFacade.getSettingsMap();
        assertEquals("2", status.get("2002"));
        assertEquals("CARDV-NEW", status.get("3003"));
    }

    /** Stops the camera stand-in and answers every request with that body instead. */
    private HttpServer answerWith(String body) throws IOException {
        // Stopping rule.camera frees port 80 for this server; the caller must stop the server
        // afterwards.
        rule.camera.stop();
        HttpServer other = HttpServer.create(new InetSocketAddress(AppConfig.getHost(), 80), 0);
        other.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is sent up front, and the exchange is closed once the body is
            // written.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        other.start();
        return other;
    }

    @Test
    public void unreadableRepliesGiveNull() throws IOException {
        // Every getter and setter must turn a reply that is not the camera's XML into null rather
        // than throw.
        HttpServer other = answerWith("Page Not found");
        try {
            assertNull(NvtKitFacade.getStatusValue());
            assertNull(NvtKitFacade.getWifiCredentials());
            assertNull(NvtKitFacade.getSettingsMap());
            assertNull(NvtKitFacade.capturePhoto());
            assertNull(NvtKitFacade.setMovieResolution("2"));
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void photoOnlyLiveViewLinkIsKept() throws IOException {
        String link = "http://" + AppConfig.getHost() + "/live/photo.mp4";
        HttpServer other = answerWith("<LIST><Status>0</Status><PhotoLiveViewLink>" + link + "</PhotoLiveViewLink></LIST>");
        try {
            Map<?, ?> links = NvtKitFacade.getLiveViewLinks();
            assertEquals(link, links.get("PhotoLiveViewLink"));
            // A link absent from the reply is filled in as "no link" rather than left out of the
            // map.
            assertEquals("no link", links.get("MovieLiveViewLink"));
        } finally {
            other.stop(0);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test at once instead of letting it run on with a shortened
            // pause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void heartbeatIsWrittenToTheNotificationSocket() throws IOException {
        CameraClient.sendHeartbeat();
        CameraRule.idleUntil("the 3333 connection", () -> !rule.camera.clients.isEmpty());
        Socket socket = rule.camera.clients.get(0);
        socket.setSoTimeout(5000);
        // 14 is the length of the heartbeat text; readFully blocks until all 14 bytes arrive, or
        // the 5 s socket timeout fails the test.
        byte[] heartbeat = new byte[14];
        new DataInputStream(socket.getInputStream()).readFully(heartbeat);
        assertEquals("send SockectHB", new String(heartbeat, StandardCharsets.US_ASCII));
    }

    @Test
    public void namesAndPassphraseReachTheCameraAsTyped() throws ReflectiveOperationException {
        // Clearing 3004 and 3032 first means their values can only come from the calls below.
        rule.camera.settings.put("3004", "");
        rule.camera.settings.put("3032", "");
        assertEquals("success", client("setWifiName", "My Cam"));
        assertEquals("success", client("setCameraName", "Car #2"));
        assertEquals("success", client("setWifiCredentials", "My Cam", "a b&c#d"));
        assertEquals("My Cam", rule.camera.settings.get("3003"));
        assertEquals("Car #2", rule.camera.settings.get("3004"));
        // The passphrase keeps its space, & and #, which can reach the camera whole only if the
        // client encodes them for the query string.
        assertEquals("My Cam:a b&c#d", rule.camera.settings.get("3032"));
        assertNotNull(NvtKitFacade.setWifiName("Our Cam"));
        assertEquals("Our Cam", rule.camera.settings.get("3003"));
    }

    /** CameraClient's setters are protected: called as its package does. */
    private static Object client(String method, String... args) throws ReflectiveOperationException {
        // Every parameter is a String, so the method is found by its name and argument count
        // alone.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = CameraClient.class.getDeclaredMethod(method, types);
        // setAccessible lets the test call the protected method from another package.
        m.setAccessible(true);
        return m.invoke(null, (Object[]) args);
    }

    @Test
    public void daysBetweenCountsTheDaylightSavingDay() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // The span crosses the spring clock change, when one day has only 23 hours. That makes
            // 47 hours, which whole-day division of milliseconds would count as 1 day.
            assertEquals(2, DateUtils.daysBetween("2024-03-30", "2024-04-01"));
        } finally {
            // The default zone is shared by the whole JVM, so it is restored in finally even when
            // the assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
