// Stand-in for Airship's PushTokenListener interface, with only the members this app calls.
package com.urbanairship.push;

public interface PushTokenListener {
    void onPushTokenUpdated(String token);
}
