/*
 * Serves an HTTP command interface and a notification socket from one object. start binds port 80
 * on the given address through HttpServer with a pool of daemon threads, and port 3333 with an
 * accept thread; stop closes both and every client. Each request is logged in requests, then
 * routed by path and query: command and fileCommand build XML replies from the public fields and
 * also change them (mode, recording, settings, copy progress). Both are synchronized, so replies
 * see those changes in order. Listings, Range downloads and deletes all work on the flat folder
 * given to the constructor.
 */
package standin.camera;

import com.pelveren.crypt.CryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import unnamed.CipherUtil;

/**
 * Stand-in for the Wi-Fi dash camera (a device), written from the app's callers.
 * It answers {@code GET /?custom=1&cmd=NNNN[&par=..][&str=..]} on HTTP port 80 of the address it is
 * given and keeps the notification sockets of port 3333 there. Every reply comes from the public
 * state below, which tests may arrange and read.
 * <p>
 * Files: the folder is flat. A name ending in .JPG is listed as {@code A:\CARDV\PHOTO\name}, any other
 * file as {@code A:\CARDV\MOVIE\name}; a GET of {@code /CARDV/<dir>/name} serves {@code folder/name},
 * and the same path with {@code ?custom=1&cmd=4001|9949} is a command on that file. The live view
 * links of 2019 are {@code /live/movie.mp4} and {@code /live/photo.mp4}.
 */
public class CameraStandIn {
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final byte[] LIVE = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    public final String address;
    public final File folder;
    /** Raw request URIs (path and query) in the order received. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<Socket> clients = new CopyOnWriteArrayList<>();
    /** Key of the 9999 handshake. */
    public volatile String key = CryptUtil.KEY;
    /** Wait before every HTTP reply, in ms. */
    public volatile long replyDelayMs;
    /** 3001: 0 photo, 1 movie, 2 playback. */
    public volatile int mode = 1;
    public volatile boolean recording;
    public volatile long recordStartMs;
    /** 2009 when not recording; recording counts it down. */
    public volatile long remainingSeconds = 7200;
    /** 3019: "0".."5". */
    public volatile String battery = "0";
    /** 3024: "0" no card, "1" ok, "3" full, "3024".."3027" error. */
    public volatile String cardState = "1";
    /** 1003; 1001 lowers it. */
    public volatile int freePictures = 999;
    /** 9946: 0 eMMC, 1 TF. */
    public volatile int storage = 1;
    /** 9947 Value; "1" allows copying. */
    public volatile String copyState = "1";
    /** The device has files waiting to copy: 3002 gives 9950 Status "1" and 9948 reports that copy. */
    public volatile boolean copyPending;
    /** When not 0, 9948 reports this code (9950..9952) instead of progress and ends the copy. */
    public volatile int copyError;
    public volatile int copyStep = 25;
    /** Names whose copy reached 100. */
    public final List<String> copied = new CopyOnWriteArrayList<>();
    /** Last 3005 date and 3006 time. */
    public volatile String date, time;
    /** Names listed with ATTR 33; 4003 refuses them. */
    public final Set<String> locked = ConcurrentHashMap.newKeySet();
    /** Commands 3002 reports. */
    public final Set<String> features = new CopyOnWriteArraySet<>(Arrays.asList("1002", "9950", "3010", "9946", "3017"));
    /** Values of the set commands (par, or str for 3003), reported by 3014. */
    public final Map<String, String> settings = new ConcurrentSkipListMap<>();
    /** 3031: cmd → (Index → Id), in the device's order. */
    public final Map<String, Map<String, String>> menu = new ConcurrentSkipListMap<>();

    private final byte[] jpeg;
    private HttpServer http;
    private ExecutorService pool;
    private ServerSocket notify;
    private String copyName;
    private int copyProgress, copyResult;

    public CameraStandIn(String address, File folder) {
        this.address = address;
        this.folder = folder;
        menu.put("1002", options("12M", "10M", "8M", "5M", "3M", "2MHD", "VGA", "1M"));
        menu.put("2002", options("1920*1080 30P", "1280*720 30P", "848*480 30P", "640*480 30P"));
        menu.put("2003", options("OFF", "3MIN", "5MIN", "10MIN"));
        menu.put("3028", options("1T1F", "1T1B2S", "1T1S2B", "2T2F"));
        settings.put("1002", "0");
        settings.put("2002", "0");
        settings.put("2003", "1");
        settings.put("2007", "1");
        settings.put("3028", "0");
        settings.put("3003", "CARDV-0001");
        try {
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            jpeg = out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> options(String... ids) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < ids.length; i++) {
            map.put(String.valueOf(i), ids[i]);
        }
        return map;
    }

    public void start() throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "camera-http");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        notify = new ServerSocket();
        notify.setReuseAddress(true);
        notify.bind(new InetSocketAddress(address, 3333));
        Thread accept = new Thread(() -> {
            while (!notify.isClosed()) {
                try {
                    clients.add(notify.accept());
                } catch (IOException e) {
                    return;
                }
            }
        }, "camera-3333");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            notify.close();
            for (Socket s : clients) {
                s.close();
            }
        } catch (IOException ignored) {
        }
        clients.clear();
    }

    /** Sends one notification, in one write, to every connected 3333 client. */
    public void push(String code) {
        byte[] data = (XML + fn("3020", code, "")).getBytes(StandardCharsets.UTF_8);
        for (Socket s : clients) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(data);
                out.flush();
            } catch (IOException e) {
                clients.remove(s);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            requests.add(ex.getRequestURI().toString());
            if (replyDelayMs > 0) {
                Thread.sleep(replyDelayMs);
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/live/")) {
                send(ex, 200, "video/mp4", LIVE);
            } else if ("1".equals(q.get("custom"))) {
                Object reply = path.equals("/") ? command(q) : fileCommand(path, q.getOrDefault("cmd", ""));
                if (reply instanceof byte[]) {
                    send(ex, 200, "image/jpeg", (byte[]) reply);
                } else {
                    send(ex, 200, "text/xml", (XML + reply).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/CARDV/") && file(path).isFile()) {
                serveFile(ex, file(path));
            } else {
                send(ex, 404, "text/xml", (XML + fn("", "-256", "")).getBytes(StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                map.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : part.substring(eq + 1));
            }
        }
        return map;
    }

    private static String decode(String raw, Charset charset) {
        try {
            return raw == null ? null : URLDecoder.decode(raw, charset);
        } catch (IllegalArgumentException e) {
            return raw;
        }
    }

    private File file(String path) {
        return new File(folder, path.substring(path.lastIndexOf('/') + 1));
    }

    private static String fn(String cmd, String status, String more) {
        return "<Function><Cmd>" + cmd + "</Cmd><Status>" + esc(status) + "</Status>" + more + "</Function>";
    }

    private static String tag(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private boolean cardUsable() {
        return "1".equals(cardState) || "3028".equals(cardState);
    }

    private long elapsed() {
        return recording ? (System.currentTimeMillis() - recordStartMs) / 1000 : 0;
    }

    private synchronized String command(Map<String, String> q) throws IOException {
        String cmd = q.getOrDefault("cmd", "");
        String par = q.get("par");
        String str = decode(q.get("str"), "4003".equals(cmd) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        switch (cmd) {
            case "9999":
                if (str == null || !str.matches("-?\\d+")) return fn(cmd, "-1", "");
                byte[] check = CipherUtil.rc4(str.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
                return fn(cmd, "0", tag("String", Base64.getEncoder().encodeToString(check)));
            case "3001":
                if (par == null) return fn(cmd, "0", tag("Value", mode));
                if (!par.matches("[012]")) return fn(cmd, "-1", "");
                mode = Integer.parseInt(par);
                return fn(cmd, "0", "");
            case "2001":
                if ("0".equals(par)) {
                    recording = false;
                } else if ("1".equals(par)) {
                    if (!cardUsable() || remainingSeconds <= 0) return fn(cmd, "-7", "");
                    if (!recording) {
                        recordStartMs = System.currentTimeMillis();
                        recording = true;
                    }
                } else {
                    return fn(cmd, "-1", "");
                }
                return fn(cmd, "0", "");
            case "2016":
                return fn(cmd, "0", tag("Value", elapsed()));
            case "2009":
                return fn(cmd, "0", tag("Value", Math.max(0, remainingSeconds - elapsed())));
            case "3014": {
                StringBuilder pairs = new StringBuilder();
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    pairs.append(tag("Cmd", e.getKey())).append(tag("Status", e.getValue()));
                }
                return "<Function>" + pairs + tag("Cmd", "2016") + tag("Status", recording ? "1" : "0") + "</Function>";
            }
            case "3002": {
                StringBuilder pairs = new StringBuilder();
                for (String f : features) {
                    pairs.append(tag("Cmd", f)).append(tag("Status", "9950".equals(f) && copyPending ? "1" : "0"));
                }
                return "<Function>" + pairs + "</Function>";
            }
            case "3031": {
                StringBuilder items = new StringBuilder();
                for (Map.Entry<String, Map<String, String>> item : menu.entrySet()) {
                    items.append("<Item>").append(tag("Cmd", item.getKey())).append("<MenuList>");
                    for (Map.Entry<String, String> o : item.getValue().entrySet()) {
                        items.append("<Option>").append(tag("Index", o.getKey())).append(tag("Id", o.getValue())).append("</Option>");
                    }
                    items.append("</MenuList></Item>");
                }
                return "<LIST><Status>0</Status>" + items + "</LIST>";
            }
            case "2019": {
                String base = "http://" + address + "/live/";
                return "<LIST><Status>0</Status>" + tag("MovieLiveViewLink", base + "movie.mp4")
                        + tag("PhotoLiveViewLink", base + "photo.mp4") + "</LIST>";
            }
            case "3019":
                return fn(cmd, "0", tag("Value", battery));
            case "3024":
                return fn(cmd, "0", tag("Value", cardState));
            case "1003":
                return fn(cmd, "0", tag("Value", freePictures));
            case "1001": {
                String name = capture();
                if (name == null) return fn(cmd, "-7", "");
                return fn(cmd, "0", "<File>" + tag("NAME", name) + tag("FPATH", "A:\\CARDV\\PHOTO\\" + name) + "</File>"
                        + tag("FREEPICNUM", freePictures));
            }
            case "2017":
                return fn(cmd, recording && capture() != null ? "0" : "-1", "");
            case "3005":
                date = str;
                return fn(cmd, str == null ? "-1" : "0", "");
            case "3006":
                time = str;
                return fn(cmd, str == null ? "-1" : "0", "");
            case "2015":
                return fn(cmd, "0", "");
            case "9946":
                if (par == null || !par.matches("[01]")) return fn(cmd, "-1", "");
                storage = Integer.parseInt(par);
                return fn(cmd, "0", "");
            case "9947":
                return fn(cmd, "0", tag("Value", copyState));
            case "9948":
                return fn(cmd, "0", tag("Value", copyProgress()));
            case "4003": {
                File f = new File(folder, str == null ? "" : str.substring(str.lastIndexOf('\\') + 1));
                if (!f.isFile() || locked.contains(f.getName()) || !f.delete()) return fn(cmd, "-1", "");
                return fn(cmd, "0", "");
            }
            case "3015":
                return fileList();
            default:
                if (settings.containsKey(cmd) && (par != null || str != null)) {
                    settings.put(cmd, par != null ? par : str);
                    return fn(cmd, "0", "");
                }
                return fn(cmd, "-256", "");
        }
    }

    private synchronized Object fileCommand(String path, String cmd) {
        File f = file(path);
        if ("4001".equals(cmd)) {
            return f.isFile() ? jpeg : fn(cmd, "-1", "");
        }
        if ("9949".equals(cmd)) {
            copyName = f.getName();
            copyProgress = 0;
            copyResult = f.isFile() ? copyError : 9949;
            return fn(cmd, f.isFile() ? "0" : "-1", "");
        }
        return fn(cmd, "-256", "");
    }

    private int copyProgress() {
        if (copyName == null && copyPending) {
            copyName = "";
            copyProgress = 0;
            copyResult = copyError;
        }
        if (copyName == null) {
            return 0;
        }
        if (copyResult != 0) {
            copyName = null;
            return copyResult;
        }
        copyProgress = Math.min(100, copyProgress + copyStep);
        if (copyProgress == 100) {
            if (copyName.isEmpty()) {
                copyPending = false;
            } else {
                copied.add(copyName);
            }
            copyName = null;
        }
        return copyProgress;
    }

    private String capture() throws IOException {
        if (!cardUsable() || freePictures <= 0) return null;
        File f;
        int n = 0;
        do {
            f = new File(folder, String.format("%1$tY_%1$tm%1$td_%1$tH%1$tM%1$tS_%2$03d.JPG", new Date(), ++n));
        } while (f.exists());
        Files.write(f.toPath(), jpeg);
        freePictures--;
        return f.getName();
    }

    private String fileList() {
        File[] files = folder.listFiles(f -> f.isFile() && !f.isHidden());
        if (files == null) files = new File[0];
        Arrays.sort(files);
        StringBuilder list = new StringBuilder("<LIST><Status>0</Status>");
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        for (File f : files) {
            String name = f.getName();
            String dir = name.toUpperCase().endsWith(".JPG") ? "PHOTO" : "MOVIE";
            c.setTimeInMillis(f.lastModified());
            long timecode = (long) (c.get(Calendar.YEAR) - 1980) << 25 | (c.get(Calendar.MONTH) + 1) << 21
                    | c.get(Calendar.DAY_OF_MONTH) << 16 | c.get(Calendar.HOUR_OF_DAY) << 11
                    | c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) / 2;
            list.append("<ALLFile><File>").append(tag("NAME", name)).append(tag("FPATH", "A:\\CARDV\\" + dir + "\\" + name))
                    .append(tag("SIZE", f.length())).append(tag("TIMECODE", timecode))
                    .append(tag("TIME", format.format(new Date(f.lastModified()))))
                    .append(tag("ATTR", locked.contains(name) ? "33" : "32")).append("</File></ALLFile>");
        }
        return list.append("</LIST>").toString();
    }

    private void serveFile(HttpExchange ex, File f) throws IOException {
        long length = f.length(), from = 0, to = length - 1;
        int code = 200;
        Matcher m = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", f.getName().toUpperCase().endsWith(".JPG") ? "image/jpeg" : "video/mp4");
        long count = to - from + 1;
        ex.sendResponseHeaders(code, count > 0 ? count : -1);
        try (InputStream in = Files.newInputStream(f.toPath()); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(from);
            byte[] buf = new byte[65536];
            for (int n; count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0; count -= n) {
                out.write(buf, 0, n);
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
