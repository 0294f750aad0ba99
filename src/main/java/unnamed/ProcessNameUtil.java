/*
 * Finds the current process name and caches it in a static field. From API 28 on it asks
 * Application.getProcessName; on older releases it reads the first line of the process's /proc
 * cmdline file. A failed lookup caches null, so the next call tries again.
 */
package unnamed;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;


public class ProcessNameUtil {
    @androidx.annotation.Nullable
    private static String cachedProcessName = null;
    /**
     * 0 means not yet read; the pid is fetched once and reused on retries.
     */
    private static int cachedPid = 0;

    private ProcessNameUtil() {
    }

    @androidx.annotation.Nullable
    public static String getProcessName() {
        if (cachedProcessName == null) {
            if (Build.VERSION.SDK_INT >= 28) {
                cachedProcessName = Application.getProcessName();
            } else {
                int pid = cachedPid;
                if (pid == 0) {
                    pid = android.os.Process.myPid();
                    cachedPid = pid;
                }
                String processName = null;
                if (pid > 0) {
                    // Older releases: read the name from the process command line.
                    BufferedReader reader = null;
                    try {
                        String path = "/proc/" + pid + "/cmdline";
                        // Disk reads are allowed only while the file is opened; the finally
                        // restores the old policy, so readLine runs under the caller's policy.
                        StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
                        try {
                            reader = new BufferedReader(new FileReader(path));
                        } finally {
                            StrictMode.setThreadPolicy(allowThreadDiskReads);
                        }
                        String line = reader.readLine();
                        java.util.Objects.requireNonNull(line);
                        // trim strips leading and trailing characters up to U+0020, which includes
                        // the NUL bytes that end cmdline entries.
                        processName = line.trim();
                    } catch (IOException ignored) {
                    } finally {
                        if (reader != null) try { reader.close(); } catch (IOException ignored) { }
                    }
                }
                // On an IOException processName is still null here, so null is cached and the next
                // call retries.
                cachedProcessName = processName;
            }
        }
        return cachedProcessName;
    }
}
