/*
 * One step of a progress track: its status, the reward it leads to, an int progress count against
 * an int target, and its assets. All fields are read through getters only.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

public class Step {
    private String id;
    private String status;
    private Reward reward;
    private int progress;
    private int target;
    private Assets assets;

    public String getId() {
        return id;
    }

    /** "active", "completed", "claimed" or "locked". */
    public String getStatus() {
        return status;
    }

    public Reward getReward() {
        return reward;
    }

    public int getProgress() {
        return progress;
    }

    public int getTarget() {
        return target;
    }

    public Assets getAssets() {
        return assets;
    }
}
