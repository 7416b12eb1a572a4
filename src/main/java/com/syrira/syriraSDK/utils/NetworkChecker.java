/*
 * Reports whether the active network is connected, using the system connectivity service taken
 * from the application context. Each getInstance call builds a new checker. A missing service or
 * no active network reads as not connected.
 */
package com.syrira.syriraSDK.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkChecker {
    private final ConnectivityManager connectivity;

    private NetworkChecker(Context context) {
        connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkChecker getInstance(Context context) {
        return new NetworkChecker(context);
    }

    public boolean isConnected() {
        NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
