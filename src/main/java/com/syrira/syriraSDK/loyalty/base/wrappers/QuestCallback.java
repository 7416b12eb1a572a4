package com.syrira.syriraSDK.loyalty.base.wrappers;

/**
 * Hears the button of a QuestView.
 */
public interface QuestCallback {
    /**
     * Gets the values the view holds at tap time.
     */
    void onButtonClicked(int stepsAmount, String questId, int currentStep, String viewType);
}
