// Stand-in for Airship's PermissionsManager class, with only the members this app calls.
package com.urbanairship.permission;

import java.util.EnumMap;
import java.util.Map;

public class PermissionsManager {
    private final Map<Permission, SinglePermissionDelegate> delegates = new EnumMap<>(Permission.class);

    public synchronized void setPermissionDelegate(Permission permission,
            SinglePermissionDelegate delegate) {
        delegates.put(permission, delegate);
    }
}
