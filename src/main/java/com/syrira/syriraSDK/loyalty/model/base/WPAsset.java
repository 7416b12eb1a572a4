package com.syrira.syriraSDK.loyalty.model.base;

import org.json.JSONObject;

/**
 * A background or icon: a WPImage when the JSON has "url", else a WPColor.
 */
public abstract class WPAsset {
    private WPStyle style;

    /** Called by JsonMapper to pick the concrete class of an asset object. */
    public static Class<? extends WPAsset> typeOf(JSONObject json) {
        // Only the presence of "url" decides. A null object, or any object without "url", becomes
        // a WPColor.
        return json != null && json.has("url") ? WPImage.class : WPColor.class;
    }

    public WPStyle getStyle() {
        return style;
    }
}
