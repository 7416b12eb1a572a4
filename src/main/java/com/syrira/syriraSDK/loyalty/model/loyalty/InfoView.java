/*
 * Holds the texts, icon, background and status pill of an item's tile, plus a separate set of
 * texts and a background used once a quest is completed. Any field may be null.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * The tile or row view of an item.
 */
public class InfoView {
    private WPText title;
    private WPText description;
    private WPImage icon;
    /**
     * An image or a colour asset; the completed state's background, by contrast, is always an
     * image.
     */
    private WPAsset background;
    /**
     * The pill has its own title and fill, separate from the tile's.
     */
    private InfoBox infoBox;
    private Completed completed;

    public WPText getTitle() {
        return title;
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

    public InfoBox getInfoBox() {
        return infoBox;
    }

    public Completed getCompleted() {
        return completed;
    }

    /** What a completed quest shows. */
    public static class Completed {
        private WPText title;
        private WPText subTitle;
        private WPImage background;

        public WPText getTitle() {
            return title;
        }

        public WPText getSubTitle() {
            return subTitle;
        }

        public WPImage getBackground() {
            return background;
        }
    }
}
