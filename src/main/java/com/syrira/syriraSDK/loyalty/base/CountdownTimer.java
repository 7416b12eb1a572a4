package com.syrira.syriraSDK.loyalty.base;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The offers' shared countdown: each tick calls update(this, payload) on every observer with the
 * payload it registered (a RefreshTimer ticks it every second).
 */
public class CountdownTimer extends Observable {
    public final Map<Observer, Object> entries = new LinkedHashMap<>();

    public boolean hasObserver(Observer observer) {
        return entries.containsKey(observer);
    }

    public void addObserver(Observer observer, Object payload) {
        entries.put(observer, payload);
    }

    /** Ticks at once, so a new observer shows its time without waiting for the next tick. */
    public void start() {
        tick();
    }

    public void tick() {
        for (Map.Entry<Observer, Object> entry : new LinkedHashMap<>(entries).entrySet()) {
            entry.getKey().update(this, entry.getValue());
        }
    }
}
