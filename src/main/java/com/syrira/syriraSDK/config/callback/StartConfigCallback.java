package com.syrira.syriraSDK.config.callback;

/**
 * Called when the server answers HTTP 555, which asks the SDK to rerun its start config.
 */
public interface StartConfigCallback {

    void onStartConfig();
}
