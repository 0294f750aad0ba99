/*
 * A shared holder whose list is rebuilt whole on each load. Both methods lock the store, so a
 * reader never sees a half-built list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The video resolutions of the camera's menu (2002), as CameraOptions last read them. */
public class MediaItemStore {
    private static final MediaItemStore instance = new MediaItemStore();
    private final List<MediaItem> items = new ArrayList<>();

    public static MediaItemStore getInstance() {
        return instance;
    }

    public synchronized void setResolutions(List<String> names, List<String> values) {
        items.clear();
        for (int i = 0; i < names.size(); i++) {
            // Pairs names and values by index; if values is shorter, this throws partway and
            // leaves only the items added so far.
            items.add(new MediaItem(names.get(i), values.get(i)));
        }
    }

    /** A copy: the caller may clear it. */
    public synchronized List<MediaItem> getItems() {
        return new ArrayList<>(items);
    }
}
