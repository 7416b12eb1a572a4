/*
 * Pairs a group name with its tag list; both fields are public and mutable.
 */
package com.syrira.syriraSDK.api;

import java.util.List;

/**
 * A named group of tags.
 */

public final class TagGroup {

    public String name;
    public List<String> tags;

    public TagGroup(String name, List<String> tags) {
        this.name = name;
        this.tags = tags;
    }
}
