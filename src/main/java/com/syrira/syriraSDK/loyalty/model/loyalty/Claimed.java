package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * The title of an objectives group's claimed steps.
 */
public class Claimed {
    /**
     * Pairs with Locked, but carries only a title and no row style.
     */
    private WPText title;

    public WPText getTitle() {
        return title;
    }
}
