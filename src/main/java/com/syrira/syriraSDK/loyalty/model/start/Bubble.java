/*
 * Theme assets for the backgrounds behind the featured area's title and subtitle; each getter
 * returns null when its field was never set.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;

/**
 * The title/subtitle bubble over the featured area.
 */
public class Bubble {
    private WPAsset titleBackground;
    private WPAsset subTitleBackground;

    public WPAsset getTitleBackground() {
        return titleBackground;
    }

    public WPAsset getSubTitleBackground() {
        return subTitleBackground;
    }
}
