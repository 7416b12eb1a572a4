// Stand-in for Airship's PushMessage class, with only the members this app calls.
package com.urbanairship.push;

import java.util.HashMap;
import java.util.Map;

public class PushMessage {
    private static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Map<String, String> data;

    public PushMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public String getAlert() {
        return data.get(EXTRA_ALERT);
    }
}
