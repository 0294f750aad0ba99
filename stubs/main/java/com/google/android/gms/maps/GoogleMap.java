// Stand-in for Google Maps (a renderer on Google Play services, which this host has not): keeps values, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera);
    }

    /** Nothing is drawn, so the animation ends at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Not in the real API: the markers added so far, for tests. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Not in the real API: the polylines added so far, for tests. */
    public List<Polyline> getPolylines() {
        return polylines;
    }
}
