// Stand-in for Airship's MessageCenter class, with only the members this app calls.
package com.urbanairship.messagecenter;

import com.urbanairship.UAirship;

public class MessageCenter {
    private static MessageCenter instance;
    private static UAirship owner;

    private final Inbox inbox = new Inbox();
    private volatile boolean showRequested;

    /**
     * One per UAirship; like UAirship.shared() it needs take off first.
     */
    public static MessageCenter shared() {
        // Outside the lock below: UAirship.shared() takes the take-off lock.
        UAirship airship = UAirship.shared();
        synchronized (MessageCenter.class) {
            if (instance == null || owner != airship) {
                instance = new MessageCenter();
                owner = airship;
            }
            return instance;
        }
    }

    public Inbox getInbox() {
        return inbox;
    }

    /**
     * There is no message-center UI here; the request is only recorded.
     */
    public void showMessageCenter() {
        showRequested = true;
    }

    public boolean isShowRequested() {
        return showRequested;
    }
}
