/*
 * Tests that scheduling a local notification through the game's Utils, called reflectively as the
 * native core would call it, stores a database row and arms an RTC_WAKEUP alarm. Firing that alarm
 * enqueues a job for LocalNotificationJobService, and the test runs the job's onHandleWork by hand
 * to post the notification. The first test covers a one-shot notification: it is posted once, its
 * row is dropped, a repeat of the same text is held back, and a changed payload reaches the tap
 * intent. The second test covers repeating alarms, re-arming after a boot broadcast, removal by
 * tag, the title fallback and the enabled flag. Before each test, the static state is cleared and
 * then the game is launched.
 */
package com.elmedor.cebo;

import static com.elmedor.cebo.NativeCaller.callUtils;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.elmedor.cebo.start.GameStart;
import com.elmedor.cebo.util.LocalNotification;
import com.elmedor.cebo.util.LocalNotificationDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void start() throws Exception {
        // The record is static, so without clearing it an earlier test's posts would stay in it
        // and could hold back this test's first notification.
        LocalNotificationService.displayedNotifications.clear();
        // JobIntentService keeps the first test's JobScheduler in a static map.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private and static, so it is read through reflection. Clearing the map
        // makes the next enqueue build an enqueuer for this test's scheduler, which is the one the
        // job lookup in fire reads.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // The game is launched after the static state is reset, so that the Utils behind callUtils
        // exist.
        GameStart.launch();
    }

    /** Fires the alarm as the system does; the receiver enqueues its job, which the test then runs. */
    private Intent fire(ScheduledAlarm alarm) {
        // Pending jobs from earlier enqueues are dropped so that get(0) below is the job this
        // alarm's receiver enqueued.
        app.getSystemService(JobScheduler.class).cancelAll();
        alarms.fireAlarm(alarm);
        // The receiver only runs once the main looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(LocalNotificationJobService.class.getName(), job.getService().getClassName());
        // The intent saved in the alarm's PendingIntent is returned, and the tests hand it to
        // onHandleWork as the job's work.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void oneShotAlarmPostsTheNotificationOnceAndDropsItsRow() throws Exception {
        // The data alternates keys and values. Its "tag" value 5 is the id that
        // getNotificationsByTag and doesLocalNotificationExist look up.
        String[] data = {"tag", "5", "deeplink", "daily"};
        long before = System.currentTimeMillis();
        // The arguments are title, text, delay in seconds, data and a repeat flag, which is false
        // here.
        callUtils("sendLocalNotification", "Daily bonus", "Come back", 60f, data, false);

        LocalNotification row = new LocalNotificationDbHelper(app).getNotificationsByTag(5)[0];
        assertEquals("Daily bonus", row.getTitle());
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // A delay of 60f seconds gives 60 × 1000 = 60000 ms past the call. An interval of 0 marks
        // a one-shot alarm.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.interval == 0);
        // The row keeps the exact trigger time, which gives a boot re-arm the time to use.
        assertEquals(row.getScheduleDate(), alarm.triggerAtTime);

        Intent work = fire(alarm);
        LocalNotificationJobService service = Robolectric.buildService(LocalNotificationJobService.class).create().get();
        service.onHandleWork(work);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("ps_channel_01", posted.getChannelId());
        assertEquals("Daily bonus", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertArrayEquals(data, tap.getStringArrayExtra("local_notification_data"));
        // Once the one-shot notification has been handled, its row is gone.
        assertFalse((Boolean) callUtils("doesLocalNotificationExist", 5));

        // The same text again within the interval is held back.
        notifications.cancelAll();
        service.onHandleWork(work);
        assertEquals(0, shadowOf(notifications).size());

        // The same id again with other data: the tap carries the new data.
        String[] newData = {"tag", "5", "deeplink", "shop"};
        // The copy keeps the id but changes the text, so it is not held back as a repeat.
        service.onHandleWork(new Intent(work).putExtra("local_notification_text", "New offer")
                .putExtra("local_notification_data", newData));
        Notification again = shadowOf(notifications).getAllNotifications().get(0);
        // The tap carries newData rather than the earlier data, so the posted content intent holds
        // the latest payload for that id.
        assertArrayEquals(newData, shadowOf(again.contentIntent).getSavedIntent().getStringArrayExtra("local_notification_data"));
    }

    @Test
    public void repeatingNotificationsSurviveARebootAndAreRemovedByTag() throws Exception {
        long before = System.currentTimeMillis();
        // With repeat set, 3600f seconds becomes an interval of 3600 × 1000 = 3600000 ms.
        callUtils("sendLocalNotification", "Weekly spin", "Spin now", 3600f, new String[]{"tag", "7"}, true);
        // The title is a single space, which the check at the end expects to be replaced by the
        // app's name.
        callUtils("sendLocalNotification", " ", "Gift", 2592000f, new String[]{"tag", "8"}, false);
        assertEquals(3600000L, alarms.getScheduledAlarms().get(0).interval);
        // A 30-day reminder is armed 30 days ahead.
        assertTrue(alarms.getScheduledAlarms().get(1).triggerAtTime >= before + 2592000000L);
        assertTrue((Boolean) callUtils("doesLocalNotificationExist", 7));

        // A reboot drops every alarm; BootSetter re-arms them from the stored rows.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Cancelling each alarm leaves only the stored rows, as after a real reboot.
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        // Idling the looper after the broadcast lets the boot receiver run before the alarms are
        // read back.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<ScheduledAlarm> rearmed = alarms.getScheduledAlarms();
        // Both stored rows come back as alarms.
        assertEquals(2, rearmed.size());
        ScheduledAlarm weekly = rearmed.get(0);
        assertEquals(3600000L, weekly.interval);
        Intent work = fire(weekly);
        // The fired intent is rebuilt from the stored row and carries its title and data.
        assertEquals("Weekly spin", work.getStringExtra("local_notification_title"));
        assertArrayEquals(new String[]{"tag", "7"}, work.getStringArrayExtra("local_notification_data"));
        Robolectric.buildService(LocalNotificationJobService.class).create().get().onHandleWork(work);
        assertEquals("Weekly spin", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Unlike the one-shot case, a repeating row stays after it has been handled.
        assertTrue((Boolean) callUtils("doesLocalNotificationExist", 7));

        callUtils("removeLocalNotifications", 7);
        assertFalse((Boolean) callUtils("doesLocalNotificationExist", 7));
        // Removing tag 7 cancels its alarm, which leaves only tag 8's.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // An empty title falls back to the app's name.
        assertEquals(app.getString(R.string.DISPLAY_NAME), new LocalNotificationDbHelper(app).getNotificationsByTag(8)[0].getTitle());

        shadowOf(notifications).setNotificationsEnabled(false);
        // The result follows the NotificationManager's enabled state.
        assertFalse((Boolean) callUtils("isLocalNotificationsEnabled"));
    }
}
