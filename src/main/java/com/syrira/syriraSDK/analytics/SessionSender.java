/*
 * Uploads a payload from AnalyticsTracker through EventTracker; when the upload succeeds, it
 * clears the tracker's in-memory sessions and its stored copy.
 */
package com.syrira.syriraSDK.analytics;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.network.api.ApiError;
import com.syrira.syriraSDK.network.api.EventTracker;
import com.syrira.syriraSDK.utils.logging.Logger;

import org.json.JSONArray;

public final class SessionSender implements EventSender {

    final AnalyticsTracker analytics;
    private final EventTracker api;

    public SessionSender(final AnalyticsTracker analytics, final EventTracker api) {
        this.analytics = analytics;
        this.api = api;
    }

    @Override
    public final void send(final JSONArray payload) {

        // With no api or no tracker, the payload is dropped without any call.
        if (api == null || analytics == null) return;

        api.sendEvents(payload, new ApiCallback() {
            @Override
            public void onSuccess(Object data, ApiError response) {
                Logger.info("Response " + (String) data);
                // Both clears are queued on the tracker's executor and run after any tasks already
                // waiting there.
                analytics.clearSessions();
                analytics.removeSavedSessions();
            }

            @Override
            public void onError(ApiError error) {

            }
        });

    }

}
