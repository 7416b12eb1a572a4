package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

/**
 * A group of steps of an objectives or quest offer.
 */
public class Group {
    private String status;
    /**
     * Primitives, so omitted keys read as 0, while steps and assets read as null.
     */
    private int notifications;
    private int currentStep;
    private List<Step> steps;
    private Assets assets;

    /** "active", "locked" or "completed". */
    public String getStatus() {
        return status;
    }

    public int getNotifications() {
        return notifications;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public List<Step> getSteps() {
        return steps;
    }

    public Assets getAssets() {
        return assets;
    }
}
