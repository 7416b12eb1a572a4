package com.syrira.syriraSDK.utils;

import android.content.Context;

/**
 * Feedback for UI events ("tilePressed", "buttonClicked", "claimButtonClicked", ...). This
 * version is silent: it gives no feedback.
 */
public class EventTracker {
    public static EventTracker instance;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void track(Context context, String event) {
    }
}
