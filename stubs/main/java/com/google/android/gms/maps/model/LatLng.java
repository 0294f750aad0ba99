// Stand-in for Google Maps (a renderer on Google Play services, which this host has not): keeps values, draws nothing.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /** Latitude is clamped to [-90, 90], longitude wrapped into [-180, 180). */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = -180.0 <= longitude && longitude < 180.0 ? longitude
                : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && Double.compare(latitude, ((LatLng) o).latitude) == 0
                && Double.compare(longitude, ((LatLng) o).longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
