/*
 * Stand-in for the Google Maps Android SDK, which needs Google Play services and is not served:
 * a camera move, either to a given position or to fit a box into the map's panel.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The position this move leads to on a panel of width x height pixels. A box is centred and
     * given the largest zoom at which it fits inside the panel less the padding on every side.
     */
    CameraPosition resolve(int width, int height, float density) {
        if (bounds == null) {
            return position;
        }
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0;
        }
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double worldPx = Projection.TILE_DP * density;
        double scaleX = Math.max(1, width - 2 * padding) / worldPx / (east - west);
        double scaleY = Math.max(1, height - 2 * padding) / worldPx / (south - north);
        float zoom = (float) (Math.log(Math.min(scaleX, scaleY)) / Math.log(2));
        LatLng target = new LatLng(Projection.latitude((north + south) / 2),
                Projection.longitude((west + east) / 2));
        return new CameraPosition.Builder().target(target).zoom(zoom).build();
    }
}
