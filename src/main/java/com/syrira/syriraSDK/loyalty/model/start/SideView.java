package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;

/**
 * The side panel of popup screens in landscape.
 */
public class SideView {
    /**
     * A WPAsset, so it may be a WPColor or another asset kind.
     */
    private WPAsset background;

    public WPAsset getBackground() {
        return background;
    }
}
