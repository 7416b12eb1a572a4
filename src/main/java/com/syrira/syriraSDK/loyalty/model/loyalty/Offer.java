/*
 * Holds one tactic from the loyalty answer: its id, type, state, timing, badge count, its reward
 * groups and step groups, and its assets. Only status can change after the object is built.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import java.util.List;

/**
 * A loyalty tactic, e.g. "SCRATCH", "ACHIEVEMENTS" or "OBJECTIVES".
 */
public class Offer {
    private String id;
    private String type;
    private String status;
    /**
     * The time remaining is this value minus System.currentTimeMillis(); e.g. a value 90000 ms
     * ahead of now leaves 1:30.
     */
    private long timeLeft;
    private int notifications;
    private String viewType;
    private int currentGroup;
    private boolean completed;
    private List<RewardGroup> rewardGroups;
    private List<Group> groups;
    private Assets assets;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /** "active", "pending" or "inactive". */
    public String getStatus() {
        return status;
    }

    /**
     * As the only setter, this makes status the one value that local code can change without a new
     * answer.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /** The end time in epoch ms; below 0 means "action needed". */
    public long getTimeLeft() {
        return timeLeft;
    }

    public int getNotifications() {
        return notifications;
    }

    public String getViewType() {
        return viewType;
    }

    public int getCurrentGroup() {
        return currentGroup;
    }

    public boolean isCompleted() {
        return completed;
    }

    public List<RewardGroup> getRewardGroups() {
        return rewardGroups;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public Assets getAssets() {
        return assets;
    }
}
