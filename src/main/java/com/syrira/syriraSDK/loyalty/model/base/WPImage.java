package com.syrira.syriraSDK.loyalty.model.base;

import java.util.HashMap;
import java.util.List;

/**
 * An asset made of image URLs, keyed by language.
 */
public class WPImage extends WPAsset {
    /**
     * Stays null when never set, and getUrl then returns null for every language.
     */
    private HashMap<String, List<String>> url;

    /** The stored (mutable) URL list for the language, or null. */
    public List<String> getUrl(String lang) {
        return url == null ? null : url.get(lang);
    }
}
