package com.syrira.syriraSDK.loyalty.base.refresh;

/**
 * What a loyalty screen does to (re)load its data; LoyaltyBaseActivity runs it on each resume.
 */
public interface RefreshAction {
    /**
     * Called on the main thread from onResume, each time the screen returns.
     */
    void refresh();
}
