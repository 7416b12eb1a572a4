package com.syrira.syriraSDK.network.api;

/**
 * The result of every request: the HTTP status (0 when no response came) and the body, which is
 * the error body for a failed request.
 */
public class ApiError {
    public int code;
    public String body;

    public ApiError(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * Returns the same field as body, for a successful response too.
     */
    public String errorBody() {
        return body;
    }

    @Override
    public String toString() {
        return "ApiError{code=" + code + ", body=" + body + "}";
    }
}
