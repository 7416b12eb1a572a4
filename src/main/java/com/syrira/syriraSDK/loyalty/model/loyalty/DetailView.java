/*
 * Groups the texts, images and fills of a detail screen, with nested holders for the background,
 * the objectives step lists and the scratch card. Nothing sets a default, so any getter may return
 * null when its key is absent.
 */
package com.syrira.syriraSDK.loyalty.model.loyalty;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;
import com.syrira.syriraSDK.loyalty.model.base.WPText;

/**
 * The full-screen view of an offer, reward group or group; the scratch parts are used by the
 * scratch screen only.
 */
public class DetailView {
    private WPText title;
    private WPText subTitle;
    /**
     * Always image URLs keyed by language, whereas the background's asset may also be a colour.
     */
    private WPImage icon;
    /**
     * Holds its fill one level down, in Background.gradient, not as a WPAsset directly.
     */
    private Background background;
    private Unlocked unlocked;
    private Scratcher scratcher;
    private CardSelection cardSelection;
    /**
     * winText and loseText are the two outcome texts; only the losing outcome has its own icon.
     */
    private WPText winText;
    private WPText loseText;
    private WPImage loseIcon;

    public WPText getTitle() {
        return title;
    }

    public WPText getSubTitle() {
        return subTitle;
    }

    public WPImage getIcon() {
        return icon;
    }

    public Background getBackground() {
        return background;
    }

    public Unlocked getUnlocked() {
        return unlocked;
    }

    public Scratcher getScratcher() {
        return scratcher;
    }

    public CardSelection getCardSelection() {
        return cardSelection;
    }

    public WPText getWinText() {
        return winText;
    }

    public WPText getLoseText() {
        return loseText;
    }

    public WPImage getLoseIcon() {
        return loseIcon;
    }

    public static class Background {
        /**
         * This is an image when its JSON object has "url" and a colour otherwise, as
         * WPAsset.typeOf decides.
         */
        private WPAsset gradient;

        public WPAsset getGradient() {
            return gradient;
        }
    }

    /** The titles of an objectives group and of its step lists. */
    public static class Unlocked {
        private WPText title;
        /**
         * Holds the locked and claimed headings for the step lists under this title.
         */
        private UnlockedList list;

        public WPText getTitle() {
            return title;
        }

        public UnlockedList getList() {
            return list;
        }
    }

    public static class UnlockedList {
        private Locked locked;
        private Claimed claimed;

        public Locked getLocked() {
            return locked;
        }

        public Claimed getClaimed() {
            return claimed;
        }
    }

    /** The scratch area: its overlay fill, the image under it and the text shown meanwhile. */
    public static class Scratcher {
        /**
         * May be an image or a colour, unlike background below, which is always an image.
         */
        private WPAsset overlay;
        private WPImage background;
        private WPText description;

        public WPAsset getOverlay() {
            return overlay;
        }

        public WPImage getBackground() {
            return background;
        }

        public WPText getDescription() {
            return description;
        }
    }

    /** The card shown before scratching. */
    public static class CardSelection {
        private WPText description;
        private WPImage icon;

        public WPText getDescription() {
            return description;
        }

        public WPImage getIcon() {
            return icon;
        }
    }
}
