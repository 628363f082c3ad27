/*
 * Stand-in for the Google Maps Android SDK, which needs Google Play services and is not served:
 * a marker on a GoogleMap, kept in memory (nothing is drawn). Each marker is one object, so it is
 * equal only to itself.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> markersOfMap;
    private volatile LatLng position;
    private BitmapDescriptor icon;
    private float alpha = 1f;

    /** Made by GoogleMap.addMarker, which keeps its markers in markersOfMap. */
    public Marker(MarkerOptions options, Collection<Marker> markersOfMap) {
        this.markersOfMap = markersOfMap;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Takes the marker off its map. */
    public void remove() {
        markersOfMap.remove(this);
    }
}
