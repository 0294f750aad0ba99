/*
 * A value object for one menu entry. Every field starts as "", so a no-argument instance never
 * returns null. fps and recommended keep that empty value, because neither constructor sets them.
 */
package unnamed;

/** A video resolution the camera offers: its name and the value 2002 takes. */
public class MediaItem {
    private String name = "", fps = "", value = "", recommended = "";

    public MediaItem() {
    }

    public MediaItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }

    public String getFps() { return fps; }

    public String getValue() { return value; }

    public String getRecommended() { return recommended; }

    @Override
    public String toString() {
        // A list of these prints as [2560*1440 30P=3, 1920*1080 60P=1].
        return name + "=" + value;
    }
}
