/*
 * Stand-in for the Google Maps Android SDK, which needs Google Play services and is not served:
 * a marker image, kept as the Bitmap it was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
