package com.syrira.syriraSDK.loyalty.ui.adapter;

/**
 * Callback for a claim button that is not a list row's, giving the id it claims.
 */
public interface ClaimClickListener<T> {
    /**
     * This passes the claimed id, not a list position as ItemClickListener does.
     */
    void onClaimClicked(T id);
}
