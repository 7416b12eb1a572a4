package com.syrira.syriraSDK.network.api;

import com.syrira.syriraSDK.api.ApiCallback;
import com.syrira.syriraSDK.data.local.AppConfig;
import com.syrira.syriraSDK.data.local.Preferences;
import com.syrira.syriraSDK.loyalty.model.loyalty.LoyaltyModel;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * The REST client with the analytics and loyalty-card calls.
 */
public class EventTracker extends ApiClient {

    public EventTracker(String baseUrl, Preferences prefs, AppConfig config) {
        super(baseUrl, prefs, config);
    }

    /** The callback gets a null model; the server's answer is in its response's body. */
    public void sendEvents(JSONArray sessions, ApiCallback callback) {
        sendRequest(null, "events", sessions, null, null, callback);
    }

    public void fetchLoyalty(HashMap<String, String> params, ApiCallback callback) {
        // The answer is mapped to a LoyaltyModel, unlike sendEvents, whose model is null.
        sendRequest(LoyaltyModel.class, "loyalty", null, params, null, callback);
    }
}
