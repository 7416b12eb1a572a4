/*
 * Maps the redemption start answer as three nested levels, LoyTransaction, Redeem and Redemption,
 * with the first two each holding a single field.
 */
package com.syrira.syriraSDK.loyalty.model.transaction;

/**
 * The redemption start's answer: {"redeem":{"redemption":{"id","status","rewardId"}}}.
 */
public class LoyTransaction {
    private Redeem redeem;

    public Redeem getRedeem() {
        return redeem;
    }

    /**
     * Each level can be null, so a reader checks getRedeem() and then getRedemption() before
     * reading id or status.
     */
    public static class Redeem {
        private Redemption redemption;

        public Redemption getRedemption() {
            return redemption;
        }
    }

    public static class Redemption {
        private String id;
        private String status;
        private String rewardId;

        public String getId() {
            return id;
        }

        /** "complete" or "pending". */
        public String getStatus() {
            return status;
        }
    }
}
