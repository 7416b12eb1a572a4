package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPButton;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * The theme of the main menu's toolbar and point buttons. The texts hold the placeholders
 * $$CURRENT_POINTS$$, $$LATEST_POINTS$$ and $$TOTAL_POINTS$$.
 */
public class Card {
    private WPText title;
    /**
     * Both point buttons are WPButtons, each with a title and a background, the same type as the
     * achievement claim button.
     */
    private WPButton latestPoints;
    private WPButton totalPoints;
    private WPAsset navigationBarColorL;

    public WPText getTitle() {
        return title;
    }

    public WPButton getLatestPoints() {
        return latestPoints;
    }

    public WPButton getTotalPoints() {
        return totalPoints;
    }

    /** The background of the tile row in landscape. */
    public WPAsset getNavigationBarColorL() {
        return navigationBarColorL;
    }
}
