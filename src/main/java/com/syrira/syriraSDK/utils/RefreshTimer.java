package com.syrira.syriraSDK.utils;

import android.os.Handler;
import android.os.Looper;

import com.syrira.syriraSDK.loyalty.base.CountdownTimer;

/**
 * Ticks a CountdownTimer every second on the main thread once tickRunnable is posted to handler;
 * removing it stops the ticks.
 */
public class RefreshTimer {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable tickRunnable;

    public RefreshTimer(CountdownTimer timer) {
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                timer.tick();
                // Reposts itself, so a single post ticks until removeCallbacks. Posting twice runs
                // two chains.
                handler.postDelayed(this, 1000L);
            }
        };
    }
}
