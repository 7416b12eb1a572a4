/*
 * Posts one local notification per intent and owns the throttle that LocalNotificationJobService
 * shares. displayedNotifications maps notification text to the time it was last shown.
 * canDisplayLocalNotification reads it and localNotificationDisplayed writes it, and both services
 * check and then record before building anything. onHandleIntent reads the extras and falls back
 * to the app display name for a missing or empty title. It builds the notification with or without
 * a channel depending on the API level and deletes the database record when the delay is zero.
 */
package com.elmedor.cebo;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elmedor.cebo.util.LocalNotificationDbHelper;

import java.util.HashMap;
import java.util.Map;

public class LocalNotificationService extends IntentService {
    private LocalNotificationDbHelper helper = new LocalNotificationDbHelper(this);

    public final static String PREFS = "local_notification_prefs";
    public final static String KEY_ID = "local_notification_id";
    public final static String KEY_TITLE = "local_notification_title";
    public final static String KEY_TEXT = "local_notification_text";
    public final static String KEY_DATA = "local_notification_data";
    public final static String KEY_DELAY = "local_notification_delay";
    public final static String KEY_TAG = "local_notification_tag";
    /**
     * Keyed by text alone, so notifications with different ids but the same text share one entry.
     * The map is static and lives only in process memory, so a new process starts with no history.
     */
    public static Map<String, Long> displayedNotifications = new HashMap<String, Long>();

    // The same text is shown again only after a tag-dependent interval has passed
    public static boolean canDisplayLocalNotification(String notification, int tag) {
        int interval;
        Long currentTime = System.currentTimeMillis();

        // Example: text first shown at time 0 with tag 109 can show again at 1600 ms, because 1600
        // > 1500. With any other tag it is still blocked at 60000 ms and allowed after 61000 ms.
        if (tag == 109) {
            interval = 1500;
        } else {
            interval = 61000;
        }

        // Unseen text passes at once. Because the comparison is strict, a repeat exactly interval
        // ms later is still refused, and a null text is a valid HashMap key, so it is throttled
        // too.
        return !displayedNotifications.containsKey(notification) || (currentTime - displayedNotifications.get(notification) > interval);
    }


    public static void localNotificationDisplayed(String notification) {
        displayedNotifications.put(notification, System.currentTimeMillis());
    }



    public LocalNotificationService(){
        // The name given to IntentService names its worker thread.
        super("LocalNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManager notificationManager = null;

        // Guards against a null intent as well as missing extras.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        try {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (notificationManager == null) {
            return;
        }

        int tag = intent.getExtras().getInt(KEY_TAG);
        String text = intent.getExtras().getString(KEY_TEXT);

        if (!canDisplayLocalNotification(text, tag)) {
            return;
        } else {
            localNotificationDisplayed(text);
        }

        String[] data = intent.getExtras().getStringArray(KEY_DATA);

        //creates notification
        long dateTime = System.currentTimeMillis();
        Intent gameIntent = new Intent(this, MainActivity.class);
        gameIntent.putExtra(KEY_DATA, data);
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int notificationId = intent.getExtras().getInt(KEY_ID);
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = intent.getExtras().getString(KEY_TITLE);

        // A missing or empty title falls back to the app's display name.
        if (title == null || title.isEmpty()) {
            title = getApplication().getString(R.string.DISPLAY_NAME);
        }

        Notification notification;
        // From Android O (API 26) a notification must name a channel, so only that branch uses the
        // channel builder. Older versions use the plain constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder =
                new Notification.Builder(this, "ps_channel_01")
                        .setSmallIcon(R.mipmap.notif_icon)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setWhen(dateTime)
                        .setStyle(new Notification.BigTextStyle()
                        .bigText(text))
                        .setContentText(text);
            builder.setContentIntent(contentIntent);
            notification = builder.build();
        } else {
            Notification.Builder builder =
                new Notification.Builder(this)
                        .setSmallIcon(R.mipmap.notif_icon)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setWhen(dateTime)
                        .setStyle(new Notification.BigTextStyle()
                        .bigText(text))
                        .setContentText(text);
            builder.setContentIntent(contentIntent);
            notification = builder.build();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from API 26, so the channel is created just there, always
                // before notify.
                NotificationChannel notificationChannel = new NotificationChannel("ps_channel_01", getApplication().getString(R.string.DISPLAY_NAME), NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getLong defaults to 0, so an absent delay also deletes the record.
        if (intent.getExtras().getLong(KEY_DELAY, 0) == 0) {
            //when there is no delay then remove record from database
            helper.deleteNotification(notificationId);
        }
    }
}
