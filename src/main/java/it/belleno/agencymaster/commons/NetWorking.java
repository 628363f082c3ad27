/*
 * Keeps one lazily made instance behind a synchronized getter; each isNetworkAvailable call asks
 * the ConnectivityManager afresh.
 */
package it.belleno.agencymaster.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network before a request is sent.
 */
public class NetWorking {

    private static NetWorking instance = null;

    public static synchronized NetWorking getInstance() {
        if (instance == null) {
            instance = new NetWorking();
        }
        return instance;
    }

    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives a null NetworkInfo, read as unavailable; a network still
        // connecting also returns false.
        return info != null && info.isConnected();
    }
}
