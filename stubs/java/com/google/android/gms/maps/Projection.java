/*
 * Stand-in for the Google Maps Android SDK, which needs Google Play services and is not served:
 * Web Mercator between the world and the map's panel, for one camera position. At zoom z the
 * whole world is 256 * 2^z dp wide; the camera target sits in the middle of the panel. A
 * Projection does not change after it is made, so any thread may use it.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** Width of the whole world, in dp, at zoom 0. */
    static final double TILE_DP = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldPx;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldPx = TILE_DP * density * Math.pow(2, camera.zoom);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(new Point(0, 0));
        LatLng southEast = fromScreenLocation(new Point(width, height));
        double west = northWest.longitude;
        double east = southEast.longitude;
        if (width >= worldPx) {
            // The panel is wider than the world: every longitude is in view.
            west = -180.0;
            east = 180.0 - 1e-9;
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(southEast.latitude, west),
                new LatLng(northWest.latitude, east)));
    }

    /** Pixel of the panel where the point is shown (it may lie outside the panel). */
    public Point toScreenLocation(LatLng point) {
        double dx = worldX(point.longitude) - worldX(camera.target.longitude);
        dx -= Math.rint(dx); // the shorter way round the world
        double dy = worldY(point.latitude) - worldY(camera.target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx * worldPx),
                (int) Math.round(height / 2.0 + dy * worldPx));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(camera.target.longitude) + (point.x - width / 2.0) / worldPx;
        double y = worldY(camera.target.latitude) + (point.y - height / 2.0) / worldPx;
        return new LatLng(latitude(Math.max(0.0, Math.min(1.0, y))), longitude(x));
    }

    /** 0 at 180 degrees west, 1 at 180 degrees east. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0 at the top of the Mercator square (about 85 degrees north), 1 at its bottom. */
    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
