// Stand-in for Airship's notification status listener interface, with only the members this
// app calls (UACustomAutopilot passes a one-argument lambda).
package com.urbanairship.push;

public interface NotificationStatusListener {
    void onChange(boolean notificationsEnabled);
}
