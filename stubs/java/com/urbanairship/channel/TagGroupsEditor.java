// Stand-in for Airship's TagGroupsEditor class, with only the members this app calls.
package com.urbanairship.channel;

public class TagGroupsEditor {

    /**
     * The app never adds or removes tag groups, so the edit is empty and applying it changes
     * nothing.
     */
    public void apply() {
    }
}
