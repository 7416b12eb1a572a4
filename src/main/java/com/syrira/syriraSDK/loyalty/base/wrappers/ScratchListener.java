package com.syrira.syriraSDK.loyalty.base.wrappers;

/**
 * Hears how a scratched card ended.
 */
public interface ScratchListener {
    /**
     * Only one of these is called per card, once half the cells are scratched.
     */
    void onScratchLost();

    void onScratchWon();
}
