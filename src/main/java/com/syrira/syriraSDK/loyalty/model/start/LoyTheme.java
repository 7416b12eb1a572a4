package com.syrira.syriraSDK.loyalty.model.start;

/**
 * The loyalty theme of the start config.
 */
public class LoyTheme {
    /**
     * Callers check both the theme and this field for null before reading it.
     */
    private LoyaltyStart loyalty;

    public LoyaltyStart getLoyalty() {
        return loyalty;
    }
}
