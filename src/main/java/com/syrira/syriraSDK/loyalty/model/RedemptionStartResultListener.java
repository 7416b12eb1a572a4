package com.syrira.syriraSDK.loyalty.model;

import com.syrira.syriraSDK.network.api.ApiError;

/**
 * Receives RedemptionManager.redeem's outcome; an unreadable answer fails with code 0.
 */
public interface RedemptionStartResultListener {

    /** result is the LoyTransaction the server answered. */
    void success(Object result);

    void failure(ApiError error);
}
