package com.syrira.syriraSDK.core.network.api.request;

import com.syrira.syriraSDK.network.api.ApiError;

import java.util.HashMap;

public class RequestData {
    public String baseUrl;
    public String endpoint;
    public ApiError apiResponse;
    public HashMap<String, String> params;
    public HashMap<String, String> headers;
    public RequestType requestType;
    public Object body;
    public ResponseHandler responseHandler;
    public Object tag;
}
