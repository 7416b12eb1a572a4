package com.syrira.syriraSDK.loyalty.model.base;

import java.util.HashMap;

/**
 * A text keyed by language (e.g. "en_US") with its style.
 */
public class WPText {
    /**
     * A language missing from the map gives null from get.
     */
    private HashMap<String, String> text;
    private WPStyle style;

    public HashMap<String, String> getText() {
        return text;
    }

    public WPStyle getStyle() {
        return style;
    }
}
