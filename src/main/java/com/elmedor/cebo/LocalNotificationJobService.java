/*
 * Shows one local notification per enqueued job. It reads the id, title, text, data, delay and tag
 * from the intent extras and skips text shown too recently, using LocalNotificationService's
 * shared throttle. Otherwise it posts a high-importance notification that reopens MainActivity
 * with the data array. When the delay is zero or absent, the database record is deleted
 * afterwards. It follows the same steps as LocalNotificationService, but it always uses the
 * channel-based builder and keeps the title as given.
 */
package com.elmedor.cebo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.elmedor.cebo.util.LocalNotificationDbHelper;

public class LocalNotificationJobService extends JobIntentService {
    private final static int JOB_ID = 1000;
    private LocalNotificationDbHelper helper = new LocalNotificationDbHelper(this);

    public final static String PREFS = "local_notification_prefs";
    public final static String KEY_ID = "local_notification_id";
    public final static String KEY_TITLE = "local_notification_title";
    public final static String KEY_TEXT = "local_notification_text";
    public final static String KEY_DATA = "local_notification_data";
    public final static String KEY_DELAY = "local_notification_delay";
    public final static String KEY_TAG = "local_notification_tag";

    //call this method to enqueue the service
    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService expects one job id for all work of a class, so every request here
        // shares JOB_ID.
        enqueueWork(context, LocalNotificationJobService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        NotificationManager notificationManager = null;

        // Without extras there is nothing to show.
        if (intent.getExtras() == null) {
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

        // The text is recorded as displayed before the notification is built, so a later failure
        // in notify still starts the throttle interval.
        if (!LocalNotificationService.canDisplayLocalNotification(text, tag)) {
            return;
        } else {
            LocalNotificationService.localNotificationDisplayed(text);
        }

        String[] data = intent.getExtras().getStringArray(KEY_DATA);

        //creates notification
        long dateTime = System.currentTimeMillis();
        Intent gameIntent = new Intent(this, MainActivity.class);
        gameIntent.putExtra(KEY_DATA, data);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity on top of the task gets the
        // intent through onNewIntent instead of a new instance being created.
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int notificationId = intent.getExtras().getInt(KEY_ID);
        // The notification id doubles as the request code, so each id gets its own PendingIntent,
        // and a reused id carries the new data.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = intent.getExtras().getString(KEY_TITLE);

        // The builder names channel ps_channel_01 before it exists, which works because the
        // channel is created below before notify is called.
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
        Notification notification = builder.build();

        try {
            // Creating a channel whose id already exists does not fail, so this runs on every job,
            // and a failure here or in notify is only printed.
            NotificationChannel notificationChannel = new NotificationChannel("ps_channel_01", getApplication().getString(R.string.DISPLAY_NAME), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing delay reads as 0, so the record is deleted in that case too.
        if (intent.getExtras().getLong(KEY_DELAY, 0) == 0) {
            //when there is no delay then remove record from database
            helper.deleteNotification(notificationId);
        }

        stopSelf();
    }
}
