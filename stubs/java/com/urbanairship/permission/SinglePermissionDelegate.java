// Stand-in for Airship's SinglePermissionDelegate class, with only the members this app calls.
package com.urbanairship.permission;

public class SinglePermissionDelegate {
    public final String permission;

    public SinglePermissionDelegate(String permission) {
        this.permission = permission;
    }
}
