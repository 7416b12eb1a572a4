/*
 * Row styling for loyalty lists, nested one level under a Row holder.
 */
package com.syrira.syriraSDK.loyalty.model.start;

import com.syrira.syriraSDK.loyalty.model.base.WPAsset;

/**
 * The theme of list rows (earn points, achievements).
 */
public class LoyList {
    private Row row;

    public Row getRow() {
        return row;
    }

    public static class Row {
        /**
         * Achievement rows apply this only when it is a WPColor, taking its color and, if present,
         * its shape's corner radius; any other asset kind is ignored there.
         */
        private WPAsset background;
        private WPAsset defaultBackgroundColor;

        public WPAsset getBackground() {
            return background;
        }

        public WPAsset getDefaultBackgroundColor() {
            return defaultBackgroundColor;
        }
    }
}
