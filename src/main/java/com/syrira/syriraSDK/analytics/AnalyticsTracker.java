/*
 * Records loyalty analytics as a list of sessions and events held by the shared SessionManager,
 * stores them in a key-value store and uploads them through a SessionSender. Each public method
 * checks isDisabled on the calling thread, then queues its work on one single-thread executor. As
 * a result, changes to the session list, saves, loads and uploads run one at a time in the order
 * they were called. Saving and uploading both use buildPayload, and a successful upload queues
 * clearSessions and removeSavedSessions back onto the same executor.
 */
package com.syrira.syriraSDK.analytics;

import com.syrira.syriraSDK.analytics.tracking.model.Event;
import com.syrira.syriraSDK.analytics.tracking.model.Session;
import com.syrira.syriraSDK.data.local.AppConfig;
import com.syrira.syriraSDK.data.local.KeyValueStore;
import com.syrira.syriraSDK.data.local.Preferences;
import com.syrira.syriraSDK.loyalty.LoyaltyManager;
import com.syrira.syriraSDK.network.api.EventTracker;
import com.syrira.syriraSDK.utils.json.JsonMapper;
import com.syrira.syriraSDK.utils.logging.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public final class AnalyticsTracker {
    public final SessionManager sessionManager;

    /**
     * One worker thread runs the queued tasks one at a time in submission order; this class
     * touches sessionManager.sessions only from tasks on it.
     */
    private final ExecutorService executor;
    private final EventSender sender;
    private final KeyValueStore storage;
    private final AppConfig config;
    private final Preferences preferences;

    public AnalyticsTracker(
            EventTracker api,
            KeyValueStore storage,
            Preferences prefs,
            AppConfig config
    ) {
        preferences = prefs;
        this.config = config;
        this.storage = storage;
        sessionManager = SessionManager.getInstance();
        // The sender keeps a reference back to this tracker so that a successful upload can clear
        // both the sessions and the stored copy.
        sender = new SessionSender(this, api);
        executor = Executors.newSingleThreadExecutor();

    }

    public final void saveSessions() {

        // The enabled flag is read when the method is called, not when the queued task runs.
        if (isDisabled()) return;

        executor.execute(() -> {
            try {
                // The stored value is a JSON array with at most one element, so loadSessions later
                // restores at most that one session.
                JSONArray sessionArray = buildPayload();
                storage.put("analytics", sessionArray.toString());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // When building the payload runs out of memory, both the stored copy and the
                // in-memory list are dropped; these two calls only queue tasks, which run after
                // this one finishes.
                removeSavedSessions();
                clearSessions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Appends each decoded session to the existing list instead of replacing it, so sessions
     * already in memory stay ahead of the restored ones.
     */
    public final void loadSessions() {

        if (isDisabled()) return;

        executor.execute(() -> {
            String savedSessions = this.storage.get("analytics");
            if (savedSessions != null) {
                try {
                    JSONArray savedArray = new JSONArray(savedSessions);
                    for (int i = 0; i < savedArray.length(); i++) {
                        Session current = JsonMapper.fromJson(new Session(), savedArray.get(i).toString());
                        sessionManager.sessions.add(current);
                    }

                } catch (JSONException ex) {
                    // If the array itself fails to parse, nothing is added; a bad element stops
                    // the loop, but sessions decoded before it stay in the list.
                    Logger.info(ex.getMessage());
                }
                Logger.debug("Session List now Size" + sessionManager.sessions.size());

            }

        });

    }

    // Only the most recent session goes into the payload
    private JSONArray buildPayload() throws JSONException {
        JSONArray eventsArray = new JSONArray();
        List<Session> sessionList;

        if (sessionManager.sessions == null || sessionManager.sessions.isEmpty()) {
            sessionList = Collections.emptyList();
        } else {
            sessionList = sessionManager.sessions;
        }

        // With three sessions only index 2 is serialized; with none the returned array is empty.
        if (!sessionList.isEmpty()) {
            Session currentSession = sessionList.get(sessionList.size() - 1);
            eventsArray.put(currentSession.toJson(this.preferences, this.config));
        }
        return eventsArray;
    }

    public static boolean isDisabled() {
        return !LoyaltyManager.getInstance().enabled;
    }

    public final void trackIconImpression(String producer, String id) {
        if (isDisabled()) return;

        executor.execute(() -> {

            // A non-empty id is passed to the four-argument Session constructor; a null or empty
            // id uses the three-argument one.
            if (id != null && !id.isEmpty()) {
                sessionManager.sessions.add(new Session("LOY_ICON_IMPR", "call", producer, id));
            } else {
                sessionManager.sessions.add(new Session("LOY_ICON_IMPR", "call", producer));
            }

        });

        // This is queued after the add above on the same thread, so the upload sees the new
        // session as the newest one.
        flushEvents();

    }

    public final void trackImpression(String code) {
        if (isDisabled()) return;

        executor.execute(() -> sessionManager.addSimpleEvent("LOY_VIEW_IMPR", code));

    }

    /**
     * The data map must be non-null, since its lookups run inside the queued task.
     */
    public final void trackReward(String code, HashMap<String, String> data) {
        if (isDisabled()) return;

        executor.execute(() -> {
            String reward = data.get("reward");
            String price = data.get("price");
            String reason = data.get("reason");

            try {
                // A quantity that is not an integer drops the event, caught below; a missing
                // quantity becomes 0.
                int quantity = data.get("quantity") != null ? Integer.parseInt(data.get("quantity")) : 0;
                Event event = new Event(code, reward, quantity, price, reason);

                try {
                    // If no session exists, a blank one is added first so the reward has somewhere
                    // to go; for example, an empty list gets a session at index 0 and the event
                    // lands there.
                    if (sessionManager.getLastIndex() == -1) {
                        sessionManager.addSession();
                    }
                    sessionManager.sessions.get(sessionManager.getLastIndex()).addEvent(event);

                } catch (IndexOutOfBoundsException e) {
                    Logger.debug("Exception : " + e.getMessage());
                }

            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                Logger.debug("Exception : " + e.getMessage());
            }

        });
    }

    public final void trackViewClick(String code) {
        if (isDisabled()) return;

        executor.execute(() -> sessionManager.addSimpleEvent("LOY_VIEW_CLICK", code));
    }

    public final void trackViewClose(String code) {
        if (isDisabled()) return;

        executor.execute(() -> sessionManager.addSimpleEvent("LOY_VIEW_CLOSE", code));

    }

    public final void trackEvent(String trigger) {
        if (isDisabled()) return;

        executor.execute(() -> {
            // A non-empty trigger opens a new session built from it; a null or empty trigger
            // appends a blank session instead.
            if (trigger != null && !trigger.isEmpty()) {
                sessionManager.sessions.add(new Session(trigger));
            } else {
                sessionManager.addSession();
            }
        });

    }

    public final void trackError(String origin, int code, String details) {
        if (isDisabled()) return;

        executor.execute(() -> {
            Event event = new Event("LOY_ERROR", origin, code, details);
            try {
                // Unlike trackReward, an error is dropped when no session exists instead of
                // opening one.
                if (sessionManager.getLastIndex() != -1) {
                    sessionManager.sessions.get(sessionManager.getLastIndex()).addEvent(event);
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.debug("Exception : " + e.getMessage());
            }

        });
    }

    public final void endSession(boolean finished) {
        if (isDisabled()) return;

        executor.execute(() -> {
            Session session = sessionManager.getCurrentSession();
            // getCurrentSession adds a blank session when the list is empty, so there is always
            // one to time; a session started at 1000 and ended at 6000 gets 5000 milliseconds.
            session.duration = System.currentTimeMillis() - session.startTime;
            session.finished = finished;
            // After a finished session, a new LOY_SESSION session is appended, so later events
            // attach to it rather than to the finished one.
            if (finished) {
                sessionManager.sessions.add(new Session("LOY_SESSION", "click"));
            }
        });

    }

    public final void clearSessions() {
        if (isDisabled()) return;

        executor.execute(sessionManager::clearSessions);
    }

    public final void trackSessionOpen() {
        if (isDisabled()) return;

        executor.execute(() -> {
            // The current session's type picks the event: click gives LOY_ICON_CLICK, and any
            // other type gives LOY_VIEW_OPEN; an empty list first gets a blank session.
            if (sessionManager.getCurrentSession().type.equals("click")) {
                sessionManager.addSimpleEvent("LOY_ICON_CLICK", null);
            } else {
                sessionManager.addSimpleEvent("LOY_VIEW_OPEN", null);
            }
        });

    }

    public final void removeSavedSessions() {
        if (isDisabled()) return;

        executor.execute(() -> storage.remove("analytics"));
    }

    public final void updateSession() {
        if (isDisabled()) return;

        executor.execute(sessionManager::updateDuration);
    }

    public final void flushEvents() {
        if (isDisabled()) return;

        executor.execute(() -> {
            try {
                JSONArray events = buildPayload();
                // Nothing is sent when there is no session; the result of the upload arrives in
                // SessionSender's callback, not here.
                if (events.length() > 0)
                    sender.send(events);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

    }

}
