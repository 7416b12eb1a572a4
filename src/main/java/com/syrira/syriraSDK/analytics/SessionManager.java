/*
 * Holds the in-memory list of analytics sessions and treats the last element as the current
 * session. getLastIndex returns -1 for an empty list. Most methods either add a blank session
 * first or catch the IndexOutOfBoundsException that get(-1) raises, so a missing session is logged
 * instead of thrown. getInstance creates one shared instance on its first call and returns it
 * afterwards.
 */
package com.syrira.syriraSDK.analytics;

import com.syrira.syriraSDK.analytics.tracking.model.Event;
import com.syrira.syriraSDK.analytics.tracking.model.Session;
import com.syrira.syriraSDK.utils.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public final class SessionManager {
    public List<Session> sessions;
    private static SessionManager _instance;

    public SessionManager() {
        sessions = new ArrayList<>();
    }

    public static SessionManager getInstance() {
        if (_instance == null) {
            _instance = new SessionManager();
        }

        return _instance;
    }

    public final void clearSessions() {
        sessions.clear();
    }

    /**
     * For example, three sessions give 2; a null or empty list gives -1.
     */
    public final int getLastIndex() {
        if (sessions == null || sessions.isEmpty())
            return -1;
        else
            return sessions.size() - 1;
    }

    public final Session getCurrentSession() {
        try {
            if (getLastIndex() == -1) {
                addSession();
            }

            return sessions.get(getLastIndex());
        } catch (IndexOutOfBoundsException e) {
            Logger.debug("Exception : " + e.getMessage());
            return sessions.get(getLastIndex());
        }

    }

    public final void addSession() {
        sessions.add(new Session());
    }

    /**
     * Expects at least one session, since get(-1) is not caught here; a finished session returns
     * its last event without any search.
     */
    public final Event findLoyaltyBackground() {
        if (sessions.get(this.getLastIndex()).isFinished())
            return sessions.get(this.getLastIndex()).getLastEvent();

        // Search from the newest event backwards
        List<Event> events = sessions.get(getLastIndex()).events;
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).name.equals("LOY_VIEW_BG")) {
                return events.get(i);
            }
        }

        // Reached when the unfinished newest session has no LOY_VIEW_BG event.
        return null;

    }

    public final void addEvent(Event event) {
        try {
            // Marks the event sent, then attaches it to the newest session; with no session the
            // get fails and the event is only logged.
            event.sent = true;
            sessions.get(getLastIndex()).addEvent(event);
        }catch (IndexOutOfBoundsException e) {
            Logger.debug("Exception : " + e.getMessage());
        }
    }

    public final void addSimpleEvent(String event, String data) {

        try {
            if (getLastIndex() == -1) {
                addSession();
            }
            Event toSend = new Event(event, data);
            sessions.get(getLastIndex()).addEvent(toSend);
        } catch (IndexOutOfBoundsException e) {
            Logger.debug("Exception : " + e.getMessage());
        }

    }

    public final Event getLastEventOrEmpty() {
        try {
            if (sessions.get(getLastIndex()).hasEvents())
                return sessions.get(getLastIndex()).getLastEvent();
        } catch (IndexOutOfBoundsException e) {
            Logger.debug("Exception : " + e.getMessage());
        }
        // An empty list and a session without events both return a fresh Event rather than null.
        return new Event();
    }

    public final void updateDuration() {
        if (getLastIndex() != -1) {
            Session current = sessions.get(getLastIndex());
            current.duration = System.currentTimeMillis() - current.startTime;
        }
    }


}
