// Stand-in for Airship's PrivacyManager class, with only the members this app calls.
package com.urbanairship;

public class PrivacyManager {
    public static final int FEATURE_PUSH = 1 << 2;

    private int enabledFeatures;

    public synchronized void enable(int features) {
        enabledFeatures |= features;
    }

    public synchronized boolean isEnabled(int features) {
        return (enabledFeatures & features) == features;
    }
}
