// Stand-in for Google Maps (a renderer on Google Play services, which this host has not): keeps values, draws nothing.
package com.google.android.gms.maps.model;

/** An icon image; here only the resource it would be loaded from. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
