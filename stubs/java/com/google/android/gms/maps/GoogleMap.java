/*
 * Stand-in for the Google Maps Android SDK, which needs Google Play services and is not served:
 * keeps markers, camera position, UI settings and listeners in memory and draws nothing. A camera
 * move takes effect at once and then tells the camera-change listener. A tap on the map's panel
 * goes to the marker-click listener when it lands on a marker (the marker's point or up to 48 dp
 * above it, 24 dp to either side, as a pin stands on its point), else to the map-click listener.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Panel size, in dp, used while the panel has not been laid out. */
    private static final int UNMEASURED_DP = 320;

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private volatile CameraPosition camera =
            new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private boolean myLocationEnabled;
    private View panel;

    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap() {
    }

    /** The view the map is shown in (SupportMapFragment's panel). */
    void setPanel(View panel) {
        this.panel = panel;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, panelWidth(), panelHeight(), density());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.resolve(panelWidth(), panelHeight(), density());
        camera = new CameraPosition.Builder()
                .target(next.target)
                .zoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)))
                .build();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** Moves without animation: the stand-in draws nothing. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /**
     * A tap at pixel (x, y) of the panel. Of the markers hit, the one added last (drawn on top)
     * wins. When no listener takes the marker click (none set, or it returns false), the camera
     * centres on the marker.
     */
    void tap(float x, float y) {
        Projection projection = getProjection();
        float density = density();
        Marker hit = null;
        for (Marker marker : markers) {
            Point at = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(x - at.x) <= 24 * density && y >= at.y - 48 * density && y <= at.y + 8 * density) {
                hit = marker;
            }
        }
        if (hit != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                moveCamera(CameraUpdateFactory.newLatLngZoom(hit.getPosition(), camera.zoom));
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    private int panelWidth() {
        return panel != null && panel.getWidth() > 0 ? panel.getWidth() : Math.round(UNMEASURED_DP * density());
    }

    private int panelHeight() {
        return panel != null && panel.getHeight() > 0 ? panel.getHeight() : Math.round(UNMEASURED_DP * density());
    }

    private float density() {
        Resources resources = panel != null ? panel.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().density;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /** Implemented by android-maps-utils (MarkerManager, ClusterManager); this map never calls it. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Implemented by android-maps-utils (MarkerManager); markers here cannot be dragged. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    /** Implemented by android-maps-utils (MarkerManager); this map shows no info windows. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
