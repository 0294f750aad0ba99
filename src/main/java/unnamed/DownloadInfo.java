/*
 * A mutable holder filled through its setters; getPath derives the save location from the name
 * alone.
 */
package unnamed;

/** A camera file to download: its name, URL, size and where it is saved. */
public class DownloadInfo {
    private String name, url, size;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    /** Decimal bytes. */
    public String getSize() { return size; }

    public void setSize(String size) { this.size = size; }

    public String getPath() {
        // Names that AppConfig.contains matches with "JPG" go under photoDir, and every other name
        // goes under videoDir.
        return (AppConfig.contains(name, "JPG") ? AppConfig.photoDir : AppConfig.videoDir) + "/" + name;
    }
}
