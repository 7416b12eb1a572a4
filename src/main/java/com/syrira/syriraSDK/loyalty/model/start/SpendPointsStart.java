/*
 * Title text and background asset of the main menu's spend-points section; each getter returns
 * null when the theme lacked that field.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * The theme of the main menu's spend-points section.
 */
public class SpendPointsStart {
    private WPText title;
    private WPAsset background;

    public WPText getTitle() {
        return title;
    }

    public WPAsset getBackground() {
        return background;
    }
}
