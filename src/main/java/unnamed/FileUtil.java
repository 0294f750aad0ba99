/*
 * Path helpers over java.io.File; deleteDir clears a tree bottom-up.
 */
package unnamed;

import java.io.File;

public class FileUtil {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteDir(String path) {
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath());
            }
        }
        // Only this delete's result is returned; a child that could not be removed makes it false.
        return new File(path).delete();
    }
}
