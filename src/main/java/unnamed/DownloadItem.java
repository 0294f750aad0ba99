/*
 * Wraps one fixed DownloadInfo with a state and a progress that the download code changes. Both
 * start at 0, so a new row reads as waiting at 0 progress.
 */
package unnamed;

/** A row of the download dialog: the file, its state and progress. */
public class DownloadItem {
    private final DownloadInfo info;
    private int state, progress;

    public DownloadItem(DownloadInfo info) { this.info = info; }

    public DownloadInfo getInfo() { return info; }

    /** 0 waiting, 1 loading, 2 cancelled, 3 done, 4 failed. */
    public void setState(int state) { this.state = state; }

    public int getState() { return state; }

    public int getProgress() { return progress; }

    public void setProgress(int progress) { this.progress = progress; }
}
