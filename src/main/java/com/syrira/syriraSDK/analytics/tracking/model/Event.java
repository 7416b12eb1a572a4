package com.syrira.syriraSDK.analytics.tracking.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event. Its JSON keys are the field names, so JsonMapper can read a saved event
 * back.
 */
public class Event {
    public String name;
    public String data;
    public String reward;
    public int quantity;
    public String price;
    public String reason;
    public String origin;
    public int code;
    public String details;
    public boolean sent;
    public long timestamp = System.currentTimeMillis();

    public Event() {
    }

    public Event(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public Event(String name, String reward, int quantity, String price, String reason) {
        this.name = name;
        this.reward = reward;
        this.quantity = quantity;
        this.price = price;
        this.reason = reason;
    }

    public Event(String name, String origin, int code, String details) {
        this.name = name;
        this.origin = origin;
        this.code = code;
        this.details = details;
    }

    /** Null fields are left out. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("name", name)
                .put("data", data)
                .put("reward", reward)
                .put("quantity", quantity)
                .put("price", price)
                .put("reason", reason)
                .put("origin", origin)
                .put("code", code)
                .put("details", details)
                .put("sent", sent)
                .put("timestamp", timestamp);
    }
}
