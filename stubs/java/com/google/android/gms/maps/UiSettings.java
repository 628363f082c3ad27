/*
 * Stand-in for the Google Maps Android SDK, which needs Google Play services and is not served:
 * the map's on-screen controls, kept in memory (the stand-in draws none of them).
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = false;
    private boolean mapToolbarEnabled = true;
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
