// Stand-in for Airship's Autopilot class, with only the members this app calls.
package com.urbanairship;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public abstract class Autopilot {
    private static final String TAG = "Autopilot";
    private static final String AUTOPILOT_META_DATA = "com.urbanairship.autopilot";
    // A process has one Application, so this is once per process; Robolectric makes a new
    // Application per test, and each gets its own take off.
    private static Context tookOffWith;

    public abstract AirshipConfigOptions createAirshipConfigOptions(Context context);

    public abstract void onAirshipReady(UAirship airship);

    /**
     * Reads the autopilot class name from the manifest meta-data "com.urbanairship.autopilot",
     * creates it and takes off with its options. Runs once per application context; later calls
     * do nothing.
     */
    public static void automaticTakeOff(Context context) {
        synchronized (Autopilot.class) {
            Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            if (appContext == tookOffWith) {
                return;
            }
            tookOffWith = appContext;
            UAirship.applicationContext = appContext;
            UAirship.sharedAirship = null;
            String className = readAutopilotClassName(appContext);
            if (className == null) {
                Log.w(TAG, "No " + AUTOPILOT_META_DATA + " meta-data; not taking off");
                return;
            }

            Autopilot autopilot;
            try {
                autopilot = (Autopilot) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(TAG, "Unable to create autopilot " + className, e);
                return;
            }
            AirshipConfigOptions options = autopilot.createAirshipConfigOptions(appContext);
            if (options == null) {
                options = new AirshipConfigOptions.Builder().build();
            }
            // Shared before onAirshipReady, which calls UAirship.shared() itself.
            UAirship airship = new UAirship(options);
            UAirship.sharedAirship = airship;
            autopilot.onAirshipReady(airship);
        }
    }

    private static String readAutopilotClassName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(AUTOPILOT_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
