/*
 * Exercises LocalNotificationDbHelper on Robolectric's SQLite. The tests cover storing
 * notifications and looking them up by tag, by id and as a full list; deleting a notification;
 * reading concurrently from two threads; and upgrading a database created with the version 4
 * schema. Each test builds its own helper on the application context.
 */
package com.elmedor.cebo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationDbHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesReadsByTagAndDeletes() {
        LocalNotificationDbHelper helper = new LocalNotificationDbHelper(context);
        // The constructor arguments are title, text, data array, tag, id, schedule date and delay,
        // as the getter checks below confirm.
        helper.addNotification(new LocalNotification("Title", "Come back", new String[]{"tag", "5"}, 5, 1, 1000L, 0L));
        helper.addNotification(new LocalNotification("Other", "Daily", new String[]{"tag", "7"}, 7, 2, 2000L, 60000L));

        LocalNotification[] byTag = helper.getNotificationsByTag(7);
        assertEquals(1, byTag.length);
        assertEquals("Other", byTag[0].getTitle());
        assertEquals("Daily", byTag[0].getText());
        assertEquals(2, byTag[0].getId());
        assertEquals(2000L, byTag[0].getScheduleDate());
        assertArrayEquals(new String[]{"tag", "7"}, byTag[0].getData());
        assertEquals(0, helper.getNotificationsByTag(9).length);
        // doesNotificationExist takes a tag, while deleteNotification takes an id. Deleting id 1
        // therefore removes the notification with tag 5.
        assertTrue(helper.doesNotificationExist(5));
        assertEquals(2, helper.getNotifications().length);

        helper.deleteNotification(1);
        assertFalse(helper.doesNotificationExist(5));
        assertEquals(1, helper.getNotifications().length);
    }

    @Test
    public void readsFromTwoThreadsAtOnce() throws Exception {
        LocalNotificationDbHelper helper = new LocalNotificationDbHelper(context);
        helper.addNotification(new LocalNotification("Title", "Come back", new String[]{"tag", "5"}, 5, 1, 1000L, 0L));
        // Each thread repeats its reads 300 times, and Future.get rethrows any assertion failure
        // or exception from a reader, so a failed concurrent read fails the test.
        ExecutorService readers = Executors.newFixedThreadPool(2);
        try {
            Future<?> byTag = readers.submit(() -> {
                for (int i = 0; i < 300; i++) {
                    assertEquals(1, helper.getNotificationsByTag(5).length);
                }
            });
            Future<?> all = readers.submit(() -> {
                for (int i = 0; i < 300; i++) {
                    assertEquals(1, helper.getNotifications().length);
                    assertTrue(helper.doesNotificationExist(5));
                }
            });
            byTag.get();
            all.get();
        } finally {
            readers.shutdown();
        }
    }

    @Test
    public void upgradesAVersion4DatabaseKeepingItsRows() {
        // The old schema and one row are created by hand and stamped as version 4. Opening a new
        // helper afterwards upgrades the database: the row survives, the delay reads as 0, and the
        // empty data string comes back as a one-element array.
        SQLiteDatabase old = context.openOrCreateDatabase(LocalNotificationDbHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
        old.execSQL(LocalNotificationContract.SQL_CREATE_TABLE_V4);
        ContentValues row = new ContentValues();
        row.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_LN_ID, 3);
        row.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_TEXT, "Old text");
        row.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_DATA, "");
        row.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_TAG, 4);
        row.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_SCHEDULE_DATE, 500L);
        row.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_TITLE, "Old title");
        old.insert(LocalNotificationContract.TABLE_NAME, null, row);
        old.setVersion(4);
        old.close();

        LocalNotification upgraded = new LocalNotificationDbHelper(context).getNotification(3);
        assertEquals("Old text", upgraded.getText());
        assertEquals("Old title", upgraded.getTitle());
        assertEquals(4, upgraded.getTag());
        assertEquals(0L, upgraded.getDelay());
        assertArrayEquals(new String[]{""}, upgraded.getData());
    }
}
