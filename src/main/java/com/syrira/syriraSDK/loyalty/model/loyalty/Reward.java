/*
 * A claimable reward: id, status, notification count, amount and assets. Achievement rows write
 * the amount into their description and show a claim button unless the status is "claimed".
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

public class Reward {
    private String id;
    private String status;
    private int notifications;
    private long amount;
    private Assets assets;

    public String getId() {
        return id;
    }

    /** "active" or "claimed". */
    public String getStatus() {
        return status;
    }

    public int getNotifications() {
        return notifications;
    }

    public long getAmount() {
        return amount;
    }

    public Assets getAssets() {
        return assets;
    }
}
