/*
 * Static settings shared across the app: flags for what the connected camera supports, the camera
 * host, and the local download folders under the public DCIM directory. Helpers map a camera file
 * name to its local path, check by byte count that a download is whole, create the folders, and
 * ask the media scanner to index saved files.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * App-wide settings: the camera's address, what the camera offers, the download folders and
 * small file helpers.
 */
public class AppConfig {

    public static class ServerConfig {
    }

    public static boolean useAlternateCommand;
    public static String serverInfoPrimary, serverInfoSecondary;
    public static String movieUrl, photoUrl;

    public static boolean isEnterMain;
    public static boolean displayPhotoMode, displayCopyFunction;
    public static boolean hasParam3010, hasParam3017;
    /** The camera has an eMMC and a TF card (it lists 9946). */
    public static boolean dualStorage;
    public static boolean isEmmc;
    public static boolean extendedLayout, devicePopupEnabled, deleteDisabled;

    /**
     * Built once at class load; the three paths below are concatenated from its value at that
     * moment, so reassigning localPath later does not move downloadDir, videoDir or photoDir.
     */
    public static String localPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "LuckyCam").getPath();
    public static String downloadDir = localPath;
    public static String videoDir = localPath + "/Movie";
    public static String photoDir = localPath + "/Photo";

    /** The camera's address: the system property camera.host, else the camera's own address. */
    public static String getHost() {
        // getProperty returns the second argument when camera.host is unset, so setting the
        // property before any request redirects every command URL.
        return System.getProperty("camera.host", "192.168.1.254");
    }

    public static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }

    /** Free bytes where downloads are stored. */
    public static long getFreeSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static boolean isChineseLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static void scanFile(File file, Context context) {
        refreshMedia(new String[]{file.getPath()}, context);
    }

    public static void refreshMedia(String[] paths, Context context) {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    public static void prepareDirs() {
        new File(videoDir).mkdirs();
        new File(photoDir).mkdirs();
    }

    /** Where a camera file is kept once downloaded. */
    public static File localFile(String name) {
        // The match is case-sensitive: "IMG_0001.JPG" resolves to photoDir/IMG_0001.JPG, while
        // "clip.MP4" or a lowercase "a.jpg" resolve under videoDir.
        return new File((contains(name, "JPG") ? photoDir : videoDir) + "/" + name);
    }

    /** Whether the file holds all the bytes the camera listed for it. */
    public static boolean isComplete(Context context, File file, String size) {
        // size is the decimal byte count from the camera listing: a file of 1048576 bytes against
        // "1048576" passes, a partial file fails, and non-numeric text throws
        // NumberFormatException.
        return file.exists() && file.length() == Long.parseLong(size);
    }

    /** Runs before a finished download is copied into its folder. */
    public static void onDownloadSuccess() { prepareDirs(); }
}
