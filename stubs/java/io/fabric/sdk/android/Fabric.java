/*
 * Stand-in for the Fabric SDK (crash reporting), which is not served: starts nothing and sends
 * nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit<?>... kits) {
        return INSTANCE;
    }
}
