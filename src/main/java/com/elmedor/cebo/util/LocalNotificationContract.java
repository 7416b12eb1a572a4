/*
 * Defines the SQLite schema for stored local notifications: column names, the CREATE statements
 * for schema versions 4 and 5, and the ALTER statements that move an older table forward.
 * LocalNotificationDbHelper builds its tables and queries only from these constants, so a column
 * added here also needs matching upgrade SQL, a place in the query column list and a place in the
 * read and write code.
 */
package com.elmedor.cebo.util;

import android.provider.BaseColumns;

public final class LocalNotificationContract {

    /**
     * Extending BaseColumns supplies the _ID column name, which the CREATE statements use as the
     * integer primary key.
     */
    public static abstract class RecordEntry implements BaseColumns {
        public static final String COLUMN_NAME_TEXT = "text";
        public static final String COLUMN_NAME_TAG = "tag";
        public static final String COLUMN_NAME_LN_ID = "ln_id";
        public static final String COLUMN_NAME_SCHEDULE_DATE = "schedule_date";
        public static final String COLUMN_NAME_DATA = "data";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DELAY = "delay";
    }

    public static final String COMMA_SEP = ",";
    public static final String INT_TYPE = " INTEGER";
    public static final String TEXT_TYPE = " TEXT";
    public static final String TABLE_NAME = "local_notifications";
    private static final String SQL_CREATE_TABLE_BEGIN = "CREATE TABLE " + TABLE_NAME + " (";
    private static final String SQL_CREATE_TABLE_END = " )";
    /**
     * Six columns: _ID, text, data, ln_id, tag and schedule_date. Later versions append to this
     * string, so columns keep their order across versions.
     */
    private static final String SQL_TABLE_COLUMNS_V3 = RecordEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
            RecordEntry.COLUMN_NAME_TEXT + TEXT_TYPE + COMMA_SEP +
            RecordEntry.COLUMN_NAME_DATA + TEXT_TYPE + COMMA_SEP +
            RecordEntry.COLUMN_NAME_LN_ID + INT_TYPE + COMMA_SEP +
            RecordEntry.COLUMN_NAME_TAG + INT_TYPE + COMMA_SEP +
            RecordEntry.COLUMN_NAME_SCHEDULE_DATE + INT_TYPE;
    /**
     * Version 4 adds title, and version 5 adds delay on top of that.
     */
    private static final String SQL_TABLE_COLUMNS_V4 = SQL_TABLE_COLUMNS_V3 + COMMA_SEP +
            RecordEntry.COLUMN_NAME_TITLE + TEXT_TYPE;
    private static final String SQL_TABLE_COLUMNS_V5 = SQL_TABLE_COLUMNS_V4 + COMMA_SEP +
            RecordEntry.COLUMN_NAME_DELAY + INT_TYPE;
    /**
     * Each full statement wraps a column list in "CREATE TABLE local_notifications (" and " )".
     */
    public static final String SQL_CREATE_TABLE_V4 = SQL_CREATE_TABLE_BEGIN + SQL_TABLE_COLUMNS_V4 + SQL_CREATE_TABLE_END;
    public static final String SQL_CREATE_TABLE_V5 = SQL_CREATE_TABLE_BEGIN + SQL_TABLE_COLUMNS_V5 + SQL_CREATE_TABLE_END;
    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * Spells out the same six columns as the version 3 list, with no title or delay column.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    RecordEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_TEXT + TEXT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_DATA + TEXT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_LN_ID + INT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_TAG + INT_TYPE + COMMA_SEP +
                    RecordEntry.COLUMN_NAME_SCHEDULE_DATE + INT_TYPE +
                    " )";

    /**
     * Rows that exist before the upgrade get '' as their title, so reading title later gives an
     * empty string, not null.
     */
    public static final String SQL_UPGRADE_TABLE_TO_V4 = "ALTER TABLE " + TABLE_NAME +
            " ADD COLUMN " + RecordEntry.COLUMN_NAME_TITLE + TEXT_TYPE + " DEFAULT '';";

    /**
     * Rows that exist before the upgrade get delay 0.
     */
    public static final String SQL_UPGRADE_TABLE_TO_V5 = "ALTER TABLE " + TABLE_NAME +
            " ADD COLUMN " + RecordEntry.COLUMN_NAME_DELAY + INT_TYPE + " DEFAULT 0;";
}
