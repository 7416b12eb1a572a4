/*
 * Groups the styling of each screen part of the theme's loyalty section under one object, with
 * nested Icons, Popup and Buttons holders. Every part is a separate object that may be null, so
 * readers such as the achievement screen and its rows check each level before use.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPButton;
import com.syrira.syriraSDK.loyalty.model.base.WPImage;

/**
 * The "loyalty" section of the theme: layout, icons and the styling of each screen part.
 */
public class LoyaltyStart {
    /**
     * AchievementActivity draws the page's glow background only when this is 2; any other value,
     * or a missing theme, leaves it off.
     */
    private int layout;
    private int cornerRadius;
    private Icons icons;
    private FeaturedViewStart featuredView;
    private Card card;
    private TacticTiles tacticTiles;
    private SpendPointsStart spendPoints;
    /**
     * AchievementActivity copies this into its view model so the achievement rows can take their
     * background from it.
     */
    private LoyList list;
    private Popup popup;
    private Buttons buttons;

    /** 1 or 2. */
    public int getLayout() {
        return layout;
    }

    /** The corner radius of the offer tiles. */
    public int getCornerRadius() {
        return cornerRadius;
    }

    public Icons getIcons() {
        return icons;
    }

    public FeaturedViewStart getFeaturedView() {
        return featuredView;
    }

    public Card getCard() {
        return card;
    }

    public TacticTiles getTacticTiles() {
        return tacticTiles;
    }

    public SpendPointsStart getSpendPoints() {
        return spendPoints;
    }

    public LoyList getList() {
        return list;
    }

    public Popup getPopup() {
        return popup;
    }

    public Buttons getButtons() {
        return buttons;
    }

    public static class Icons {
        private WPImage closeIcon;
        private WPImage informationIcon;
        private WPImage notificationIcon;
        /**
         * Achievement rows load this image into the claimed marker of rows whose status is
         * "claimed".
         */
        private WPImage claimedIcon;

        public WPImage getCloseIcon() {
            return closeIcon;
        }

        public WPImage getInformationIcon() {
            return informationIcon;
        }

        public WPImage getNotificationIcon() {
            return notificationIcon;
        }

        public WPImage getClaimedIcon() {
            return claimedIcon;
        }
    }

    public static class Popup {
        private SideView sideView;

        public SideView getSideView() {
            return sideView;
        }
    }

    public static class Buttons {
        /**
         * Styles the claim button of unclaimed achievement rows: its title text and style, and its
         * color when the background is a WPColor.
         */
        private WPButton enabledButton;

        public WPButton getEnabledButton() {
            return enabledButton;
        }
    }
}
