/*
 * A reward group's id, notification count and assets; it holds no rewards itself, only these three
 * values.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

public class RewardGroup {
    private String id;
    private int notifications;
    private Assets assets;

    public String getId() {
        return id;
    }

    public int getNotifications() {
        return notifications;
    }

    public Assets getAssets() {
        return assets;
    }
}
