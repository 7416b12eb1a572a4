/*
 * Holds an offer's featured-area texts (title, subtitle, description), an icon that is always an
 * image, and a background that may be an image or a colour; any of them may be null.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * The view of an offer in the main menu's featured area.
 */
public class FeaturedView {
    private WPText title;
    private WPText subTitle;
    private WPText description;
    private WPImage icon;
    private WPAsset background;

    public WPText getTitle() {
        return title;
    }

    public WPText getSubTitle() {
        return subTitle;
    }

    public WPText getDescription() {
        return description;
    }

    public WPImage getIcon() {
        return icon;
    }

    public WPAsset getBackground() {
        return background;
    }
}
