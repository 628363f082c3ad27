/*
 * Stand-in for the Google Maps Android SDK, which needs Google Play services and is not served:
 * the part of the world the map's panel shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
