/*
 * Holds a button's language-keyed title and its background, which is an image or a colour asset.
 */
package com.syrira.syriraSDK.loyalty.model.base;

public class WPButton {
    private WPText title;
    private WPAsset background;

    public WPText getTitle() {
        return title;
    }

    public WPAsset getBackground() {
        return background;
    }
}
