package com.syrira.syriraSDK.loyalty.base.wrappers;

/**
 * Hears the end of the picked card's animation.
 */
public interface ScratchAnimationListener {
    /**
     * Called when the card's single turn ends.
     */
    void onAnimationFinished();
}
