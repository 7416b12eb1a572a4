package com.syrira.syriraSDK.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Feedback for UI events ("tilePressed", "buttonClicked", "claimButtonClicked", ...). This
 * version is silent: it gives no feedback.
 */
public class EventTracker {
    public static EventTracker instance;

    /** The loyalty screens' wake lock; not reference counted, so releasing it unheld does nothing. */
    public PowerManager.WakeLock wakeLock;

    /**
     * Lazy and synchronized, so concurrent callers get the same instance.
     */
    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /** The tracker, with its wake lock made from this context if it has none yet. */
    public static synchronized EventTracker getInstance(Context context) {
        EventTracker tracker = getInstance();
        if (tracker.wakeLock == null) {
            // Uses the application context, so the lock holds no activity.
            PowerManager power = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            tracker.wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "syrira:loyalty");
            // One release frees the lock however often it was acquired.
            tracker.wakeLock.setReferenceCounted(false);
        }
        return tracker;
    }

    public void track(Context context, String event) {
    }
}
