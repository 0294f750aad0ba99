// Stand-in for Google Maps (a renderer on Google Play services, which this host has not): keeps values, draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private float rotation;
    private final boolean flat;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        rotation = options.getRotation();
        flat = options.isFlat();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isFlat() {
        return flat;
    }

    /** Not in the real API: the drawable the icon was made from, for tests. */
    public int getIconResource() {
        return icon == null ? 0 : icon.resourceId;
    }
}
