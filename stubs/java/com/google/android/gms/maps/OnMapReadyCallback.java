/*
 * Stand-in for the Google Maps Android SDK, which needs Google Play services and is not served:
 * told when a SupportMapFragment's GoogleMap can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
