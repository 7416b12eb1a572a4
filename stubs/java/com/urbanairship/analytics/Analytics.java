// Stand-in for Airship's Analytics class, with only the members this app calls.
package com.urbanairship.analytics;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
    private final List<CustomEvent> events = new ArrayList<>();

    public synchronized void addEvent(CustomEvent event) {
        events.add(event);
    }

    public synchronized List<CustomEvent> getEvents() {
        return new ArrayList<>(events);
    }
}
