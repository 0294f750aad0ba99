/*
 * A mutable row model shared by camera files and phone files. Every text field stays null until it
 * is set, and both flags start false. isLocked is the only value computed from the others.
 */
package unnamed;

/** A row of the file lists: a camera file or a file on the phone. */
public class FileItem {
    private String url, name, path, time, size, timeCode, attr;
    /**
     * selected and checked are independent flags with their own accessors, so setting one leaves
     * the other unchanged.
     */
    private boolean selected, checked;

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    /** The camera's FPATH, or the file's absolute path on the phone (its thumbnail source). */
    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    /** The text under the name: the time, date first (the list groups rows by that date). */
    public String getTime() { return time; }

    public void setTime(String time) { this.time = time; }

    /** Decimal bytes. */
    public String getSize() { return size; }

    public void setSize(String size) { this.size = size; }

    public String getTimeCode() { return timeCode; }

    public void setTimeCode(String timeCode) { this.timeCode = timeCode; }

    public String getAttr() { return attr; }

    public void setAttr(String attr) { this.attr = attr; }

    /**
     * Only attr "33" counts as locked. The camera's list gives "33" for a locked file and "32" for
     * an unlocked one, and a null attr gives false.
     */
    public boolean isLocked() { return "33".equals(attr); }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }
}
