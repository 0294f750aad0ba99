/*
 * Holds one copy job: a name and URL fixed at construction, and a progress that the copier updates
 * as it goes, reaching 100 once the file is done.
 */
package unnamed;

/** A file being copied to the camera's other card: its name, its URL and the progress. */
public class CopyFileItem {
    private final String name, url;
    private int progress;

    public CopyFileItem(String name, String url, int progress) {
        this.name = name;
        this.url = url;
        this.progress = progress;
    }

    public String getName() { return name; }

    /** The file's URL, to which the copy command is added. */
    public String getCommand() { return url; }

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }
}
