package com.syrira.syriraSDK.analytics;

import org.json.JSONArray;

public interface EventSender {

    void send(JSONArray payload);
}
