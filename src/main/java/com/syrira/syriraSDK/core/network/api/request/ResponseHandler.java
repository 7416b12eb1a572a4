package com.syrira.syriraSDK.core.network.api.request;

import com.syrira.syriraSDK.network.api.ApiError;

/**
 * Receives an HttpTask's result on the main thread.
 */
public interface ResponseHandler {

    void handleResponse(ApiError response);

    void handleError(ApiError response);
}
