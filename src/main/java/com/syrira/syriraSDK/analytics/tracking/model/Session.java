package com.syrira.syriraSDK.analytics.tracking.model;

import com.syrira.syriraSDK.data.local.AppConfig;
import com.syrira.syriraSDK.data.local.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One analytics session with its events. Its JSON keys are the field names, so JsonMapper can read
 * a saved session back; the install and app keys toJson adds are ignored then.
 */
public class Session {
    public String trigger;
    public String type = "open";
    public String producer;
    public String id;
    public long startTime = System.currentTimeMillis();
    public long duration;
    public boolean finished;
    public List<Event> events = new ArrayList<>();

    public Session() {
    }

    public Session(String trigger) {
        this.trigger = trigger;
    }

    public Session(String trigger, String type) {
        this.trigger = trigger;
        this.type = type;
    }

    public Session(String trigger, String type, String producer) {
        this(trigger, type);
        this.producer = producer;
    }

    public Session(String trigger, String type, String producer, String id) {
        this(trigger, type, producer);
        this.id = id;
    }

    public void addEvent(Event event) {
        events.add(event);
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean hasEvents() {
        return !events.isEmpty();
    }

    /** Returns null when there are no events. */
    public Event getLastEvent() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    public JSONObject toJson(Preferences prefs, AppConfig config) throws JSONException {
        JSONArray eventArray = new JSONArray();
        for (Event event : events) {
            eventArray.put(event.toJson());
        }
        JSONObject json = new JSONObject()
                .put("trigger", trigger)
                .put("type", type)
                .put("producer", producer)
                .put("id", id)
                .put("startTime", startTime)
                .put("duration", duration)
                .put("finished", finished)
                .put("events", eventArray);
        if (prefs != null) {
            json.put("syriraId", prefs.syriraId).put("deviceId", prefs.deviceId);
        }
        if (config != null) {
            json.put("appName", config.appName).put("bundleId", config.bundleId).put("sdkVersion", config.sdkVersion);
        }
        return json;
    }
}
