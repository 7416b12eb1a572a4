package com.syrira.syriraSDK.loyalty;

import com.syrira.syriraSDK.loyalty.model.start.LoyTheme;

import org.json.JSONObject;

/**
 * Holds the start config's result: whether loyalty is enabled, its theme and the unseen count.
 */
public final class LoyaltyManager {
    private static LoyaltyManager instance;

    public boolean enabled;
    public LoyTheme loyTheme;
    public final Counter counter = new Counter();

    public static synchronized LoyaltyManager getInstance() {
        if (instance == null) {
            instance = new LoyaltyManager();
        }
        return instance;
    }

    /** Reads "total" from a {"total":n} notifications object; an absent total counts as 0. */
    public void update(JSONObject notifications) {
        counter.total = notifications != null ? notifications.optInt("total") : 0;
    }

    public static final class Counter {
        private int total;

        public int getTotal() {
            return total;
        }
    }
}
