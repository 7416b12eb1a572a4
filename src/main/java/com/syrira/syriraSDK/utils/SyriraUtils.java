package com.syrira.syriraSDK.utils;

import java.util.Collection;

/**
 * Small helpers shared by the loyalty screens.
 */
public final class SyriraUtils {
    private SyriraUtils() {
    }

    public static boolean notNullOrEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
