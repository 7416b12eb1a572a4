// Stand-in for Airship's PushListener interface, with only the members this app calls.
package com.urbanairship.push;

public interface PushListener {
    void onPushReceived(PushMessage message, boolean notificationPosted);
}
