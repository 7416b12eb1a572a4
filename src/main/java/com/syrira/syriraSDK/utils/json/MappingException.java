package com.syrira.syriraSDK.utils.json;

/**
 * A JSON value that does not fit the model field it maps to. Not a JSONException, so callers can
 * catch both in one multi-catch.
 */
public class MappingException extends Exception {

    public MappingException(String message) {
        // Carries only a message, for a value that fails on its own without an underlying error.
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace stays with the mapping error.
     */
    public MappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
