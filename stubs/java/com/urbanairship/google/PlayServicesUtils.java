// Stand-in for Airship's PlayServicesUtils class, with only the members this app calls.
package com.urbanairship.google;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesUtils {
    private static final String TAG = "PlayServicesUtils";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static boolean isGooglePlayStoreAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Nothing to do when Play services is fine; otherwise shows Google's error dialog when the
     * user can fix it.
     */
    public static void handleAnyPlayServicesError(Activity activity) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            return;
        }
        Log.w(TAG, "Google Play services unavailable: " + result);
        if (api.isUserResolvableError(result)) {
            api.showErrorDialogFragment(activity, result, 0);
        }
    }
}
