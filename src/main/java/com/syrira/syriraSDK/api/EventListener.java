package com.syrira.syriraSDK.api;

/**
 * Marker for every listener that ApiClient.sendRequest accepts; the subtype decides which
 * callback receives the response.
 */
public interface EventListener<T> {
}
