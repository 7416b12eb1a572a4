/*
 * Receives the outcome of completing a redemption: the parsed server answer, or an ApiError.
 */
package com.syrira.syriraSDK.loyalty.model;

import com.syrira.syriraSDK.network.api.ApiError;

import org.json.JSONObject;

public interface RedemptionCompleteResultListener {

    void success(JSONObject result);

    void failure(ApiError error);
}
