/*
 * Holds the pill's language-keyed title and its background, an image when its JSON has "url",
 * otherwise a colour.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * The status pill of a tile.
 */
public class InfoBox {
    private WPText title;
    private WPAsset background;

    public WPText getTitle() {
        return title;
    }

    public WPAsset getBackground() {
        return background;
    }
}
