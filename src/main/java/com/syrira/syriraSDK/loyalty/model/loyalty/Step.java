package com.syrira.syriraSDK.loyalty.model.loyalty;

public class Step {
    private String status;
    private Reward reward;
    private Assets assets;

    /** "active", "completed", "claimed" or "locked". */
    public String getStatus() {
        return status;
    }

    public Reward getReward() {
        return reward;
    }

    public Assets getAssets() {
        return assets;
    }
}
