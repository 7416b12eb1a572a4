/*
 * Responds to connectivity-change broadcasts. When an active network is connected it only logs
 * that fact. When the broadcast explicitly reports no connectivity, it closes the socket held by
 * TouchApplication on a separate thread.
 */
package com.elmedor.cebo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elmedor.cebo.CBTLSSocket;
import com.elmedor.cebo.Logger;
import com.elmedor.cebo.TouchApplication;

public class NetworkStateReceiver extends android.content.BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.d(TAG, "Network connectivity change");
        // Both branches need extras; a broadcast without extras only produces the first log line.
        if (intent.getExtras() != null) {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                Logger.i(TAG, "Network " + activeNetwork.getTypeName() + " connected");
                return;
            }
        }
        // Reached only when no connected active network was found. Only an explicit
        // EXTRA_NO_CONNECTIVITY of true leads to the close, since the default is false.
        Boolean noConnectivity = false;
        if (intent.getExtras() != null) {
            noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnectivity) {
                Logger.d(TAG, "There's no network connectivity");
                final TouchApplication app = (TouchApplication) context.getApplicationContext();
                final CBTLSSocket socket = app.getSocket();
                if (socket != null) {
                    // The close runs on a new thread, not on the thread that delivers the
                    // broadcast.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            socket.close();
                        }
                    }).start();
                }
            }
        }
    }
}
