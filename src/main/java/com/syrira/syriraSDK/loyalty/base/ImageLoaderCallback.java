package com.syrira.syriraSDK.loyalty.base;

import android.graphics.Bitmap;

/**
 * Hears the load of one bitmap.
 */
public interface ImageLoaderCallback {
    /**
     * Gets the loaded bitmap; a failed load goes to onError instead.
     */
    void onSuccess(Bitmap bitmap);

    void onProgress(int downloaded, int total);

    void onError();
}
