// Stand-in for Airship's AirshipChannel class, with only the members this app calls.
package com.urbanairship.channel;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class AirshipChannel {
    private final List<AirshipChannelListener> listeners = new ArrayList<>();
    private Set<String> tags = new HashSet<>();
    private String channelId;

    /**
     * The channel is created on the main Looper soon after take off, or at once if its id is
     * asked for first.
     */
    public AirshipChannel() {
        new Handler(Looper.getMainLooper()).post(this::getId);
    }

    public synchronized void setTags(Set<String> tags) {
        this.tags = new HashSet<>(tags);
    }

    public synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(new HashSet<>(tags));
    }

    public TagGroupsEditor editTagGroups() {
        return new TagGroupsEditor();
    }

    /**
     * Never null here, unlike Airship, where the channel id stays null until the channel has been
     * created.
     */
    public String getId() {
        List<AirshipChannelListener> toTell;
        String id;
        synchronized (this) {
            if (channelId != null) {
                return channelId;
            }
            channelId = UUID.randomUUID().toString();
            id = channelId;
            toTell = new ArrayList<>(listeners);
        }
        for (AirshipChannelListener listener : toTell) {
            listener.onChannelCreated(id);
        }
        return id;
    }

    /**
     * A listener added after the channel exists is told at once.
     */
    public void addChannelListener(AirshipChannelListener listener) {
        String id;
        synchronized (this) {
            listeners.add(listener);
            id = channelId;
        }
        if (id != null) {
            listener.onChannelCreated(id);
        }
    }
}
