package com.syrira.syriraSDK.loyalty.base;

import android.content.Context;

import com.syrira.syriraSDK.loyalty.LoyaltyManager;

/**
 * The SDK's own texts, looked up by key among its string resources (e.g.
 * "learn_how_to_win_points"); a key without a resource gives the key itself.
 */
public class LocalizedStrings {
    private final Context context;

    public LocalizedStrings(Context context, LoyaltyManager loyaltyManager) {
        this.context = context;
    }

    public String getString(String key) {
        // Looks the name up in the host app's package; 0 means there is no such string, so the key
        // itself is shown.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : key;
    }
}
