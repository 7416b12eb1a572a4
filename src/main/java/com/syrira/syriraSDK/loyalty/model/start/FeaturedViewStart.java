package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;

/**
 * The theme of the main menu's featured area: the bubble and the container around the offer.
 */
public class FeaturedViewStart {
    private Bubble bubble;
    private Container container;

    public Bubble getBubble() {
        return bubble;
    }

    public Container getContainer() {
        return container;
    }

    /**
     * The box around the featured offer. Its cornerRadius is a float, while LoyaltyStart's tile
     * radius is an int.
     */
    public static class Container {
        private float cornerRadius;
        private WPAsset statusBackground;

        public float getCornerRadius() {
            return cornerRadius;
        }

        public WPAsset getStatusBackground() {
            return statusBackground;
        }
    }
}
