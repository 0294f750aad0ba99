/*
 * An immutable latitude and longitude pair; the constructor takes latitude first.
 */
package unnamed;

/** A vertex of GeoFence's polygon. */
public class fu {
    private final double lat;
    private final double lng;

    public fu(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double latitude() {
        return lat;
    }

    public double longitude() {
        return lng;
    }
}
