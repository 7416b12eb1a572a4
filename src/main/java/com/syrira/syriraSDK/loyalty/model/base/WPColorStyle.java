package com.syrira.syriraSDK.loyalty.model.base;

import java.util.List;

/**
 * A "solid", "linear" or "radial" fill made of hex colours ("#RRGGBB").
 */
public class WPColorStyle {
    /**
     * The views test only for "radial"; any other type draws top to bottom.
     */
    private String type;
    private List<String> colors;

    public String getType() {
        return type;
    }

    public List<String> getColors() {
        return colors;
    }
}
