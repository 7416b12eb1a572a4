// Stand-in for Airship's Permission enum, with only the members this app calls.
package com.urbanairship.permission;

public enum Permission {
    LOCATION
}
