// Stand-in for Airship's Contact class, with only the members this app calls.
package com.urbanairship.contact;

public class Contact {
    private volatile String namedUserId;

    public void identify(String namedUserId) {
        this.namedUserId = namedUserId;
    }

    public String getNamedUserId() {
        return namedUserId;
    }
}
