package com.syrira.syriraSDK.loyalty.base;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Hears the load of several bitmaps: their progress, then all of them in URL order, or an error.
 */
public interface MultiLoaderCallback {
    /**
     * One bitmap per requested URL, index for index.
     */
    void onSuccess(List<Bitmap> bitmaps);

    void onProgress(int downloaded, int total);

    void onError();
}
