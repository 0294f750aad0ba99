// Stand-in for Google Maps (a renderer on Google Play services, which this host has not): keeps values, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(c -> CameraPosition.fromLatLngZoom(latLng, c.zoom));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(c -> CameraPosition.fromLatLngZoom(c.target, zoom));
    }
}
