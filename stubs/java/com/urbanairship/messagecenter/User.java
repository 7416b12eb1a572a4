// Stand-in for Airship's message-center User class, with only the members this app calls.
package com.urbanairship.messagecenter;

import java.util.UUID;

public class User {
    private final String id = UUID.randomUUID().toString();

    User() {
    }

    public String getId() {
        return id;
    }
}
