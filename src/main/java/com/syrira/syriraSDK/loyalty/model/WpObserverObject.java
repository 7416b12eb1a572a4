package com.syrira.syriraSDK.loyalty.model;

/**
 * What an offer tile registers with the countdown: the offer's id, status, end time (ms) and
 * type.
 */
public class WpObserverObject {
    public final String id;
    public final String status;
    public final long timeLeft;
    public final String type;

    /**
     * All fields are final, so a changed offer needs a new object.
     */
    public WpObserverObject(String id, String status, long timeLeft, String type) {
        this.id = id;
        this.status = status;
        this.timeLeft = timeLeft;
        this.type = type;
    }
}
