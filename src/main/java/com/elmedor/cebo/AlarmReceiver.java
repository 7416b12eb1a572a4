/*
 * Forwards every alarm broadcast, intent unchanged, to LocalNotificationJobService's work queue;
 * BootSetter puts CUSTOM_INTENT on the alarms it arms for Android O and later.
 */
package com.elmedor.cebo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String CUSTOM_INTENT = "com.elmedor.cebo.ALARM_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalNotificationJobService.enqueueWork(context,intent);
    }
}
