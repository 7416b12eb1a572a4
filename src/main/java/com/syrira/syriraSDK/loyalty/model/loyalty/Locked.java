package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * The title and row style of an objectives group's unclaimed steps.
 */
public class Locked {
    private WPText title;
    private Element element;

    public WPText getTitle() {
        return title;
    }

    public Element getElement() {
        return element;
    }

    /**
     * The row style of each unclaimed step; its background is an image or a colour.
     */
    public static class Element {
        private WPAsset background;

        public WPAsset getBackground() {
            return background;
        }
    }
}
