// Stand-in for Airship's UAirship class, with only the members this app calls.
package com.urbanairship;

import android.content.Context;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.contact.Contact;
import com.urbanairship.permission.PermissionsManager;
import com.urbanairship.push.PushManager;

public class UAirship {
    // Both are guarded by Autopilot.class, the take-off lock.
    static UAirship sharedAirship;
    static Context applicationContext;

    private final AirshipConfigOptions configOptions;
    /**
     * This privacy manager starts with no features enabled and reads nothing from the config
     * options, so PushManager reports notifications as disabled until
     * PrivacyManager.enable(FEATURE_PUSH) is called; in Airship the enabled features come from the
     * config options, which default to all features.
     */
    private final PrivacyManager privacyManager = new PrivacyManager();
    private final PushManager pushManager = new PushManager(privacyManager);
    private final AirshipChannel channel = new AirshipChannel();
    private final Contact contact = new Contact();
    private final Analytics analytics = new Analytics();
    private final PermissionsManager permissionsManager = new PermissionsManager();

    UAirship(AirshipConfigOptions configOptions) {
        this.configOptions = configOptions;
    }

    /**
     * Takes off first if needed, using the context stored by Autopilot.automaticTakeOff.
     * Blocks while another thread is taking off.
     */
    public static UAirship shared() {
        synchronized (Autopilot.class) {
            if (sharedAirship == null && applicationContext != null) {
                Autopilot.automaticTakeOff(applicationContext);
            }
            if (sharedAirship == null) {
                throw new IllegalStateException("Take off must be called before shared()");
            }
            return sharedAirship;
        }
    }

    public static Context getApplicationContext() {
        synchronized (Autopilot.class) {
            if (applicationContext == null) {
                throw new IllegalStateException("Take off must be called first");
            }
            return applicationContext;
        }
    }

    public static String getPackageName() {
        return getApplicationContext().getPackageName();
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public AirshipChannel getChannel() {
        return channel;
    }

    public Contact getContact() {
        return contact;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public PermissionsManager getPermissionsManager() {
        return permissionsManager;
    }

    public PrivacyManager getPrivacyManager() {
        return privacyManager;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return configOptions;
    }
}
