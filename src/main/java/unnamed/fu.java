package unnamed;

/** A vertex of GeoFence's polygon: a() is the latitude, b() the longitude. */
public class fu {
    private final double lat;
    private final double lng;

    public fu(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double a() {
        return lat;
    }

    public double b() {
        return lng;
    }
}
