/*
 * Title text of the offer tiles and the color asset given to disabled offers; either getter
 * returns null when the theme lacked it.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * The theme of the main menu's offer tiles.
 */
public class TacticTiles {
    private WPText title;
    private WPAsset disabledOfferColor;

    public WPText getTitle() {
        return title;
    }

    public WPAsset getDisabledOfferColor() {
        return disabledOfferColor;
    }
}
