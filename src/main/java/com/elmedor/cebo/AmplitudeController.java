/*
 * Bridges native code to the Amplitude analytics SDK through the NativeInvoker base: initLinker
 * calls the native init, and native code then calls the session, event, upload and user methods.
 * startSession has to run first, because it initializes the shared Amplitude instance with the
 * main activity and the key from resources, and it sets wasInitialized, which setUserProperties
 * checks before doing anything. Events are sent by name alone when their JSON is empty; otherwise
 * the JSON is parsed into properties first.
 */
package com.elmedor.cebo;

import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeController extends NativeInvoker {

    private static final String TAG = AmplitudeController.class.getName();
    /**
     * Turns true only when a startSession call gets through initialize and the user id without
     * throwing; setUserProperties quietly does nothing while it is false.
     */
    private boolean wasInitialized = false;

    AmplitudeController(final CEBOApplication app) {
        super(app);
    }

    @Override
    public void onMainActivityCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initLinker() {
        init();
    }

    public native void init();

    public void event(String eventName, String json) {
        Logger.d(TAG, "Amplitude event [" + (eventName != null ? eventName : "") + "] [" + (json != null ? json : "") + "]");

        // An empty JSON string sends the event by name alone, with no properties attached.
        if (json.isEmpty()) {
            Logger.d(TAG, "Amplitude.getInstance().logEvent(" + eventName + ")");
            Amplitude.getInstance().logEvent(eventName);

        } else {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.d(TAG, "Fail to parse json for Amplitude event: "
                        + (e.getMessage() != null ? e.getMessage() : "")
                        + " [ \"eventName\" : \"" + eventName + "\"; \"json\" : \"" + json + "\"]");
            }
            // If parsing failed, jsonObject is still null, so the event is dropped after the log
            // line rather than sent without its properties.
            if (jsonObject != null) {
                try {
                    Logger.d(TAG, "Amplitude.getInstance().logEvent(" + eventName + ")");
                    Amplitude.getInstance().logEvent(eventName, jsonObject);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    Logger.d(TAG, "Fail send event to Amplitude: "
                            + (ex.getMessage() != null ? ex.getMessage() : ""));
                }
            }
        }
    }

    public void upload() {
        try {
            Logger.d(TAG, "upload is called");
            Amplitude.getInstance().uploadEvents();
        } catch (Throwable ex) {
            Logger.d(TAG, "Amplitude upload exception: "
                    + (ex.getMessage() != null ? ex.getMessage() : ""));
        }
    }

    public String getAmplitudeDeviceID() {
        return Amplitude.getInstance().getDeviceId();
    }

    public void setUserID(String userId) {
        Amplitude.getInstance().setUserId(userId);
    }


    /**
     * Each entry is split at the first "__". For example, ["level__5", "tier__a__b", "bad", ""]
     * gives {level: "5", tier: "a__b"}: "bad" has no splitter and is skipped, and so is the empty
     * entry. Values stay strings. When a key repeats, the later entry overwrites the earlier one
     * in the map.
     */
    public void setUserProperties(String[] userProperties) {
        if (!wasInitialized) {
            return;
        }
        final Map<String, Object> userPropertyMap = new HashMap<>();
        for (String userProperty : userProperties) {
            if (!userProperty.isEmpty() && !userProperty.equals("")) {
                int indexOfSplitter = userProperty.indexOf("__");
                // entries have the form "key__value"
                if (indexOfSplitter != -1) {
                    userPropertyMap.put(userProperty.substring(0, indexOfSplitter),
                            userProperty.substring(indexOfSplitter + 2));
                }
            }
        }
        JSONObject userProps = new JSONObject(userPropertyMap);
        Amplitude.getInstance().setUserProperties(userProps);
        // Adds the Airship channel id to the Amplitude user as UAChannelID, sent right after the
        // parsed properties.
        Identify identify = new Identify().set(
                "UAChannelID", UAirship.shared().getChannel().getId()
        );
        Amplitude.getInstance().identify(identify);
    }

    public void startSession(String userId) {
        try {
            Logger.d(TAG, "start Amplitude session [" + (userId != null ? userId : "") + "]");

            Amplitude.getInstance().trackSessionEvents(true);

            Amplitude.getInstance().useAdvertisingIdForDeviceId();

            // A missing application or main activity throws here and lands in the catch below,
            // which leaves wasInitialized unchanged.
            Amplitude.getInstance().initialize(
                    app.get().getMainActivity(),
                    app.get().getMainActivity().getString(R.string.AMPLITUDE_ENV_KEY));

            // Amplitude ignores a user id set before initialize. A null userId throws here and is
            // caught below, which leaves wasInitialized false.
            if (userId.length() > 0) {

                Amplitude.getInstance().setUserId(userId);
            }
            // Set only after initialize and the user id went through without throwing.
            wasInitialized = true;
        } catch (Exception e) {
            Logger.d(TAG, "Amplitude startSession exception: "
                    + (e.getMessage() != null ? e.getMessage() : ""));
        }
    }
}
