/*
 * Writes messages to Android's logcat under one fixed tag: log and debug at debug level, info at
 * info level, and a null message as "null".
 */
package com.syrira.syriraSDK.utils.logging;

import android.util.Log;

public final class Logger {
    private static final String TAG = "SyriraSDK";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
