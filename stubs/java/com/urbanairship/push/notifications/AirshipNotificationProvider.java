// Stand-in for Airship's AirshipNotificationProvider class, with only the members this app calls.
package com.urbanairship.push.notifications;

import android.content.Context;

import com.urbanairship.AirshipConfigOptions;

public class AirshipNotificationProvider {
    private final Context context;
    private final AirshipConfigOptions configOptions;
    /**
     * These values are only stored here; Airship's provider uses them when building notifications.
     */
    private int smallIcon;
    private int defaultAccentColor;

    public AirshipNotificationProvider(Context context, AirshipConfigOptions configOptions) {
        this.context = context;
        this.configOptions = configOptions;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setDefaultAccentColor(int color) {
        defaultAccentColor = color;
    }
}
