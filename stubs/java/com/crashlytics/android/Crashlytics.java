/*
 * Stand-in for Crashlytics (crash reporting through Fabric), which is not served: collects and
 * sends nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {

    public Crashlytics() {
    }
}
