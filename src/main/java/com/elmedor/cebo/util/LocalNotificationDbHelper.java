/*
 * Persists LocalNotification objects in one SQLite table whose schema comes from
 * LocalNotificationContract. makeValues flattens a notification into column values for insert and
 * update, and getRecord rebuilds one from a cursor row, so the two must stay in step column by
 * column. A new database gets the version 5 table directly. An older one gains the title and delay
 * columns through ALTER TABLE in onUpgrade, while a downgrade drops and recreates the table and
 * loses its rows.
 */
package com.elmedor.cebo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Stores local notifications in one SQLite table. Reads take the read lock and writes the write
 * lock. Each call opens the database, does its work, then closes it before releasing its lock;
 * since that closes the one database the helper shares, every call is also synchronized, so no
 * read runs while another closes it.
 */
public class LocalNotificationDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 5;
    /**
     * Used by both the constructor and drop, so drop deletes the same file this helper opens.
     */
    public static final String DATABASE_NAME = "LocalNotifications.db";

    /**
     * readLock may be held by several readers at once, while writeLock is exclusive. Both are
     * taken only inside methods that are also synchronized on this helper.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();

    /**
     * Deletes the whole database file by name. The next open through a helper creates it again
     * through onCreate.
     */
    static public void drop(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Passing DATABASE_VERSION makes SQLiteOpenHelper call onCreate, onUpgrade or onDowngrade on
     * the first open when the stored version differs.
     */
    public LocalNotificationDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New installs get the version 5 layout at once, so no upgrade steps run for them.
        db.execSQL(LocalNotificationContract.SQL_CREATE_TABLE_V5);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative and ordered. A version 3 database first gains title and then
        // delay, while a version 4 database only runs the delay step.
        if (oldVersion < 4)
            upgradeTableToDBVersion4(db);
        if (oldVersion < 5)
            upgradeTableToDBVersion5(db);
    }

    private void upgradeTableToDBVersion4(SQLiteDatabase db) {
        // Any failure, for example a column that already exists, is swallowed so onUpgrade goes on
        // to the next step instead of failing the open.
        try {
            db.execSQL(LocalNotificationContract.SQL_UPGRADE_TABLE_TO_V4);
        } catch (Throwable e) {
            // Nothing has to be done.
        }
    }

    private void upgradeTableToDBVersion5(SQLiteDatabase db) {
        try {
            // Same handling as the version 4 step: a failed ALTER does not stop the upgrade.
            db.execSQL(LocalNotificationContract.SQL_UPGRADE_TABLE_TO_V5);
        } catch (Throwable e) {
            // Nothing has to be done.
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and then recreating gives a version 5 table but discards every stored
        // notification.
        db.execSQL(LocalNotificationContract.SQL_DELETE_TABLE);
        onCreate(db);
    }

    /**
     * Column projection shared by every query, computed once when the class loads.
     */
    private static final String fullRecordQuery[] = getFullRecordQuery();

    private static final String[] getFullRecordQuery() {
        // Must name every column getRecord reads, because getColumnIndexOrThrow throws for any
        // column that is absent from the cursor.
        return getFullRecordQueryV5();
    }

    /**
     * Projection for the version 3 layout, which has neither title nor delay.
     */
    private static final String[] getFullRecordQueryV3() {
        return new String[]{
                LocalNotificationContract.RecordEntry.COLUMN_NAME_LN_ID,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_TEXT,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_DATA,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_TAG,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_SCHEDULE_DATE
        };
    }

    /**
     * Projection for the version 4 layout, which has title but not delay.
     */
    private static final String[] getFullRecordQueryV4() {
        return new String[]{
                LocalNotificationContract.RecordEntry.COLUMN_NAME_LN_ID,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_TEXT,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_DATA,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_TAG,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_SCHEDULE_DATE,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_TITLE
        };
    }

    private static final String[] getFullRecordQueryV5() {
        return new String[]{
                LocalNotificationContract.RecordEntry.COLUMN_NAME_LN_ID,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_TEXT,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_DATA,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_TAG,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_SCHEDULE_DATE,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_TITLE,
                LocalNotificationContract.RecordEntry.COLUMN_NAME_DELAY
        };
    }

    /**
     * Reads the row the cursor is on. The data column must be non-null, since split is called on
     * it. The Arrays.toString text written by makeValues loses its brackets and is split on ", ".
     */
    private static final LocalNotification getRecord(Cursor cursor) {
        // Columns are looked up by name, so the order of the projection array does not matter
        // here.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(LocalNotificationContract.RecordEntry.COLUMN_NAME_LN_ID));
        String title = cursor.getString(cursor.getColumnIndexOrThrow(LocalNotificationContract.RecordEntry.COLUMN_NAME_TITLE));
        long delay = cursor.getLong(cursor.getColumnIndexOrThrow(LocalNotificationContract.RecordEntry.COLUMN_NAME_DELAY));
        String text = cursor.getString(cursor.getColumnIndexOrThrow(LocalNotificationContract.RecordEntry.COLUMN_NAME_TEXT));
        String dataStr = cursor.getString(cursor.getColumnIndexOrThrow(LocalNotificationContract.RecordEntry.COLUMN_NAME_DATA));
        // Stored "[a, b]" becomes "a, b" and then {"a", "b"}. Stored "[]" becomes {""}, one empty
        // element, and the text "null" written for a null array becomes {"null"}.
        String[] data = dataStr.replaceAll("^\\[|\\]$", "").split(", ");
        int tag = cursor.getInt(cursor.getColumnIndexOrThrow(LocalNotificationContract.RecordEntry.COLUMN_NAME_TAG));
        long scheduleDate = cursor.getLong(cursor.getColumnIndexOrThrow(LocalNotificationContract.RecordEntry.COLUMN_NAME_SCHEDULE_DATE));
        // The constructor's argument order differs from the order in which the columns are read.
        return new LocalNotification(title, text, data, tag, id, scheduleDate, delay);
    }

    /**
     * Returns the first row whose ln_id matches, or null when none does. ln_id has no unique
     * constraint, so if there are duplicates SQLite decides which one comes first.
     */
    public synchronized LocalNotification getNotification(int localNotificationID) {
        // The lock is taken before the database opens, and the finally block closes the database
        // before it unlocks, so the close also happens under the lock.
        readLock.lock();
        SQLiteDatabase db = this.getReadableDatabase();
        String fullRecordSelection = LocalNotificationContract.RecordEntry.COLUMN_NAME_LN_ID + " = ?";
        // The id is bound as a selection argument, not pasted into the SQL.
        String[] fullRecordSelectionArgs = new String[]{Integer.toString(localNotificationID)};
        try {
            Cursor c = db.query(
                    LocalNotificationContract.TABLE_NAME,  // The table to query
                    fullRecordQuery,        // The columns to return
                    fullRecordSelection,                        // The columns for the WHERE clause
                    fullRecordSelectionArgs,                    // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    null                                 // sort order
            );
            try {
                if (c.moveToFirst()) {
                    LocalNotification result = getRecord(c);
                    return result;
                } else
                    return null;
            } finally {
                // This inner finally runs before the outer one, so the cursor closes before the
                // database does.
                c.close();
            }
        } finally {
            db.close();
            readLock.unlock();
        }
    }

    /**
     * Returns every row with this tag, an empty array when none match, or null when the query or a
     * row conversion throws. Such exceptions are printed and not rethrown.
     */
    public synchronized LocalNotification[] getNotificationsByTag(int tag) {
        readLock.lock();
        SQLiteDatabase db = this.getReadableDatabase();

        String fullRecordSelection = LocalNotificationContract.RecordEntry.COLUMN_NAME_TAG + " = ?";
        String[] fullRecordSelectionArgs = new String[]{Integer.toString(tag)};

        try {
            Cursor c = db.query(
                    LocalNotificationContract.TABLE_NAME,  // The table to query
                    fullRecordQuery,         // The columns to return
                    fullRecordSelection,                        // The columns for the WHERE clause
                    fullRecordSelectionArgs,                    // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    null                                 // sort order
            );
            try {
                if (c.moveToFirst()) {
                    List<LocalNotification> result = new ArrayList<>();
                    do {
                        LocalNotification ln = getRecord(c);
                        result.add(ln);
                    } while (c.moveToNext());
                    return result.toArray(new LocalNotification[result.size()]);
                } else
                    return new LocalNotification[0];
            } catch (Exception ex) {
                // A failure in getRecord lands here. The cursor is still closed, and execution
                // falls through to the null return below.
                ex.printStackTrace();
            } finally {
                c.close();
            }
            return null;
        } catch (Exception ex) {
            // Catches failures from the query itself, after which the method returns null.
            ex.printStackTrace();
        } finally {
            db.close();
            readLock.unlock();
        }
        return null;
    }

    /**
     * Despite its name, this checks the tag column: it is true when at least one row carries the
     * given tag.
     */
    public synchronized boolean doesNotificationExist(int tag) {
        readLock.lock();
        SQLiteDatabase db = this.getReadableDatabase();

        String fullRecordSelection = LocalNotificationContract.RecordEntry.COLUMN_NAME_TAG + " = ?";
        String[] fullRecordSelectionArgs = new String[]{Integer.toString(tag)};

        try {
            Cursor c = db.query(
                    LocalNotificationContract.TABLE_NAME,  // The table to query
                    fullRecordQuery,         // The columns to return
                    fullRecordSelection,                        // The columns for the WHERE clause
                    fullRecordSelectionArgs,                    // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    null                                 // sort order
            );
            try {
                if (c.moveToFirst())
                    return true;
                return false;
            } finally {
                c.close();
            }
        } finally {
            db.close();
            readLock.unlock();
        }
    }

    /**
     * _ID is left unset, so SQLite assigns the row id on insert. The data array is stored as
     * Arrays.toString text, for example {"a", "b"} becomes "[a, b]", which getRecord turns back
     * into an array.
     */
    private static final ContentValues makeValues(LocalNotification localNotification) {
        // Make values
        ContentValues values = new ContentValues();
        values.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_LN_ID, localNotification.getId());
        values.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_DATA, Arrays.toString(localNotification.getData()));
        values.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_TAG, localNotification.getTag());
        values.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_TEXT, localNotification.getText());
        values.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_SCHEDULE_DATE, localNotification.getScheduleDate());
        values.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_DELAY, localNotification.getDelay());
        values.put(LocalNotificationContract.RecordEntry.COLUMN_NAME_TITLE, localNotification.getTitle());
        return values;
    }

    /**
     * Inserts without checking for an existing ln_id, so adding the same notification twice stores
     * two rows with that ln_id.
     */
    public synchronized void addNotification(LocalNotification localNotification) {
        writeLock.lock();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.insert(LocalNotificationContract.TABLE_NAME, null, makeValues(localNotification));
        } finally {
            db.close();
            writeLock.unlock();
        }
    }

    /**
     * Removes every row with this ln_id. A locked database is logged and the delete is skipped,
     * while other exceptions propagate after the finally block has run.
     */
    public synchronized void deleteNotification(int localNotificationId) {
        writeLock.lock();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(LocalNotificationContract.TABLE_NAME, LocalNotificationContract.RecordEntry.COLUMN_NAME_LN_ID + " = ?", new String[]{Integer.toString(localNotificationId)});
        } catch (SQLiteDatabaseLockedException ex) {
            ex.printStackTrace();
        } finally {
            db.close();
            writeLock.unlock();
        }
    }

    /**
     * Rewrites all columns of every row whose ln_id matches the id's decimal text; id 12 matches
     * rows where ln_id is 12. When no row matches, nothing changes and nothing is inserted.
     */
    public synchronized void updateLocalNotification(LocalNotification localNotification) {
        writeLock.lock();
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String selection = LocalNotificationContract.RecordEntry.COLUMN_NAME_LN_ID + " LIKE ?";
            String[] selectionArgs = {String.valueOf(localNotification.getId())};

            db.update(LocalNotificationContract.TABLE_NAME, makeValues(localNotification), selection, selectionArgs);
        } finally {
            db.close();
            writeLock.unlock();
        }
    }

    /**
     * Returns all rows, or an empty array for an empty table. There is no sort order, so the order
     * of the result is whatever SQLite returns.
     */
    public synchronized LocalNotification[] getNotifications() {
        readLock.lock();
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor c = db.query(
                    LocalNotificationContract.TABLE_NAME,  // The table to query
                    fullRecordQuery,         // The columns to return
                    null,                                // The columns for the WHERE clause
                    null,                            // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    null                                 // sort order
            );
            try {
                if (c.moveToFirst()) {
                    List<LocalNotification> result = new ArrayList<>();
                    do {
                        LocalNotification ln = getRecord(c);
                        result.add(ln);
                    } while (c.moveToNext());
                    return result.toArray(new LocalNotification[result.size()]);
                } else
                    return new LocalNotification[0];
            } finally {
                c.close();
            }
        } finally {
            db.close();
            readLock.unlock();
        }
    }
}
