package com.syrira.syriraSDK.api;

import com.syrira.syriraSDK.network.api.ApiError;

public interface ApiCallback extends EventListener<Object> {

    /**
     * model is the body mapped to the request's response type, or null without one; response.body
     * is the raw JSON.
     */
    void onSuccess(Object model, ApiError response);

    void onError(ApiError error);
}
