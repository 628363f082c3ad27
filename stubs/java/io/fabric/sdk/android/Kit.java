/*
 * Stand-in for the Fabric SDK (crash reporting), which is not served: a service that
 * Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
