package com.syrira.syriraSDK.loyalty.base;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Receives a loaded image as a drawable, or null when it did not load.
 */
public interface ImageTransitionListener {
    /**
     * A failed load passes null, so check before using the drawable.
     */
    void onLoaded(@Nullable Drawable drawable);
}
