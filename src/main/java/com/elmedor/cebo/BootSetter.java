/*
 * Re-arms an alarm for every local notification stored in LocalNotificationDbHelper. Each alarm
 * intent is rebuilt with the stored title, text, data, tag, id and delay. On Android O and later
 * the alarm sends a broadcast to AlarmReceiver, which queues job work; on older versions it starts
 * LocalNotificationService directly. Notifications with a positive delay repeat at that interval,
 * and the rest fire once.
 */
package com.elmedor.cebo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elmedor.cebo.util.LocalNotification;
import com.elmedor.cebo.util.LocalNotificationDbHelper;

import java.util.Arrays;
import java.util.List;

public class BootSetter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent bootIntent) {
        // An empty store yields an empty list, and no alarm is set.
        final List<LocalNotification> notifications = Arrays.asList(new LocalNotificationDbHelper(context).getNotifications());
        for (final LocalNotification notification : notifications) {

            Intent intent;
            PendingIntent pendingIntent;
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(context, AlarmReceiver.class);
                intent.setAction(AlarmReceiver.CUSTOM_INTENT);
            } else {
                intent = new Intent(context, LocalNotificationService.class);
            }
            intent.putExtra(LocalNotificationService.KEY_TITLE, notification.getTitle());
            intent.putExtra(LocalNotificationService.KEY_TEXT, notification.getText());
            intent.putExtra(LocalNotificationService.KEY_DATA, notification.getData());
            intent.putExtra(LocalNotificationService.KEY_TAG, notification.getTag());
            intent.putExtra(LocalNotificationService.KEY_ID, notification.getId());
            intent.putExtra(LocalNotificationService.KEY_DELAY, notification.getDelay());


            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The notification id is the request code, so notifications with distinct ids get
                // distinct PendingIntents. Setting an alarm again with an equal PendingIntent
                // replaces the earlier alarm rather than adding another.
                pendingIntent = PendingIntent.getBroadcast(context, notification.getId(), intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getService(context, notification.getId(), intent, PendingIntent.FLAG_IMMUTABLE);
            }
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (notification.getDelay() > 0) {
                // Both times are in milliseconds, on the wall clock. For example, a delay of
                // 3600000 repeats hourly from scheduleDate; a scheduleDate already in the past
                // makes the first alarm fire right away.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, notification.getScheduleDate(), notification.getDelay(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, notification.getScheduleDate(), pendingIntent);
            }
        }
    }
}
