/*
 * A plain record of one listed file, with every field a public string. FileListHandler fills an
 * empty instance through the setters as each element closes, and callers read the fields directly.
 */
package unnamed;

/** One file of the camera's list (3015): the fields of its XML. */
public class FileEntry {
    /**
     * A field whose element never appeared in the XML stays null.
     */
    public String name, path, size, timeCode, time, attr;

    public FileEntry() {
    }

    public FileEntry(String name, String path, String size, String timeCode, String time, String attr) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.timeCode = timeCode;
        this.time = time;
        this.attr = attr;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    /**
     * Stores the element's FPATH value in the path field.
     */
    public void setFilePath(String path) { this.path = path; }

    public void setSize(String size) { this.size = size; }

    public void setTimeCode(String timeCode) { this.timeCode = timeCode; }

    public void setTime(String time) { this.time = time; }

    public void setAttr(String attr) { this.attr = attr; }
}
