package com.bririra.childscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Class for handling database structure and operations with it
 */
public class DBHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    public static final String KEY_ID = "_id";

    // Using singleton pattern
    // TODO I'm not sure if using sInstance is a good idea due to mess when switching profiles.
    private static DBHandler sInstance;
    /**
     * This is synchronized so two threads cannot each build a helper. The application context is
     * kept because a static field would otherwise hold on to an Activity.
     */
    public static synchronized DBHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHandler(context.getApplicationContext());
        }
        return sInstance;
    }

    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    // Database Name
    private static final String DATABASE_NAME = "reminder";

    private DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Table names
    static final String TABLE_CHILDREN = "children";
    static final String TABLE_LOG = "log";
    static final String TABLE_VACATION = "vacation";
    static final String TABLE_TRANSACTIONS = "transactions";
    static final String TABLE_TIME_CHANGE = "time_change";

    // Common column names
    static final String KEY_DATE = "date";

    // Children table column names
    static final String KEY_CHILD_ID = "child_id";
    static final String KEY_CONTACT_ID = "contact_id";
    static final String KEY_GIVEN_NAME = "given_name";
    static final String KEY_THUMBNAIL_URI = "thumbnail_uri";
    static final String KEY_TIME_WEEKDAYS = "time_weekdays";
    static final String KEY_TIME_WEEKEND = "time_weekend";
    static final String KEY_TIME_VACATION = "time_vacation";
    static final String KEY_TIME_LEFT = "time_left";
    static final String KEY_TIME_TRANSFER = "time_transfer";
    static final String KEY_MONEY_AMOUNT = "money_amount";
    static final String KEY_MONEY_PERIOD = "money_period";
    static final String KEY_MONEY_DATE = "money_date";
    static final String KEY_DELETED = "deleted";
    static final String KEY_ON_SCREEN = "on_screen";
    static final String KEY_TIME_ELAPSED = "time_elapsed";
    static final String KEY_TIME_T0 = "t0";

    // Log table column names
    static final String KEY_EVENT = "event";

    // Vacation table column names
    static final String KEY_VACATION_START = "vacation_start";
    static final String KEY_VACATION_END = "vacation_end";

    // Time change table column names
    static final String KEY_TIME_CHANGE_RECORD = "time_change_record";
    static final String KEY_TIME_CHANGE_START = "time_change_start";
    static final String KEY_TIME_CHANGE_END = "time_change_end";
    static final String KEY_TIME_CHANGE_VALUE = "time_change_value";
    static final String KEY_TIME_CHANGE_COMMENT = "time_change_comment";

    /**
     * KEY_DELETED holds ACTIVE_CHILD (1) for live rows and DELETED_CHILD (0) for removed ones.
     * Children are never physically deleted, only flagged.
     */
    static final int DELETED_CHILD = 0;
    static final int ACTIVE_CHILD = 1; // TODO Do I need ACTIVE_CHILD if I use DELETED_CHILD?
    /**
     * NO_CHILD and TIME_NOT_APPLICABLE share the same value. The time calculation tests allowance
     * minutes against NO_CHILD, so either constant stored there means "not set".
     */
    static final int NO_CHILD = 9999999;
    static final int ALL_CHILDREN = 9999998;
    static final int TIME_NOT_APPLICABLE = 9999999;
    static final int ON_SCREEN = 1;
    static final int OFF_SCREEN = 0;
    /**
     * These are the extreme long values. Used as time-change or range bounds, they make a range
     * open on that side under the strict < and > comparisons.
     */
    static final long DATE_MAX_PAST = Long.MIN_VALUE;
    static final long DATE_MAX_FUTURE = Long.MAX_VALUE;
    static final int TIME_TRANSFER_OK = 1;
    static final int TIME_TRANSFER_NOK = 0;

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CHILDREN_TABLE = "CREATE TABLE " + TABLE_CHILDREN + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CONTACT_ID + " INTEGER,"
                + KEY_GIVEN_NAME + " STRING," + KEY_THUMBNAIL_URI + " STRING,"
                + KEY_TIME_WEEKDAYS + " INTEGER," + KEY_TIME_WEEKEND + " INTEGER,"
                + KEY_TIME_VACATION + " INTEGER," + KEY_TIME_LEFT + " INTEGER,"
                + KEY_TIME_TRANSFER + " INTEGER,"+ KEY_MONEY_AMOUNT + " REAL,"
                + KEY_MONEY_PERIOD + " STRING," + KEY_MONEY_DATE + " INTEGER,"
                + KEY_DELETED + " INTEGER,"+ KEY_ON_SCREEN + " INTEGER,"
                + KEY_TIME_ELAPSED + " INTEGER, " + KEY_TIME_T0 + " INTEGER)";

        db.execSQL(CREATE_CHILDREN_TABLE);

        String CREATE_LOG_TABLE = "CREATE TABLE " + TABLE_LOG + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_DATE + " INTEGER,"
                + KEY_CHILD_ID + " INTEGER," + KEY_EVENT + " STRING)";

        db.execSQL(CREATE_LOG_TABLE);

        String CREATE_VACATION_TABLE = "CREATE TABLE " + TABLE_VACATION + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_VACATION_START + " INTEGER,"
                + KEY_VACATION_END + " INTEGER)";

        db.execSQL(CREATE_VACATION_TABLE);

        String CREATE_TIME_CHANGE_TABLE = "CREATE TABLE " + TABLE_TIME_CHANGE + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CHILD_ID + " INTEGER,"
                + KEY_TIME_CHANGE_RECORD + " INTEGER," + KEY_TIME_CHANGE_START + " INTEGER,"
                + KEY_TIME_CHANGE_END + " INTEGER," + KEY_TIME_CHANGE_VALUE + " INTEGER,"
                + KEY_TIME_CHANGE_COMMENT + " STRING)";

        db.execSQL(CREATE_TIME_CHANGE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // TODO drop all should not be performed
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHILDREN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VACATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME_CHANGE);

        // Create tables again
        onCreate(db);
    }

    // Operations with Children records

    // Adding new child record
    void addChild (Child child) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CONTACT_ID, child.getContactId());
        values.put(KEY_GIVEN_NAME, child.getGivenName());
        values.put(KEY_THUMBNAIL_URI, child.getPhotoThumbnailUri());
        values.put(KEY_TIME_WEEKDAYS, child.getTimeWeekdays());
        values.put(KEY_TIME_WEEKEND, child.getTimeWeekend());
        values.put(KEY_TIME_VACATION, child.getTimeVacation());
        values.put(KEY_TIME_LEFT, child.getTimeLeft());
        values.put(KEY_TIME_TRANSFER, child.getTimeTransfer());
        values.put(KEY_MONEY_AMOUNT, child.getMoneyAmount());
        values.put(KEY_MONEY_PERIOD, child.getMoneyPeriod());
        values.put(KEY_MONEY_DATE, child.getMoneyDate());
        values.put(KEY_DELETED, child.getDeleted());
        values.put(KEY_ON_SCREEN, child.getOnScreen());
        values.put(KEY_TIME_ELAPSED, child.getTimeElapsed());
        values.put(KEY_TIME_T0, child.getT0());

        // Inserting row
        db.insert(TABLE_CHILDREN, null, values);
    }

    // Adding new event record
    void addEvent (Event event) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATE, event.getDate());
        values.put(KEY_CHILD_ID, event.getChildId());
        values.put(KEY_EVENT, event.getEventLog());

        // Inserting row
        db.insert(TABLE_LOG, null, values);
    }

    // Adding new vacation record
    void addVacation (Vacation vacation) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_VACATION_START, vacation.getVacationStart());
        values.put(KEY_VACATION_END, vacation.getVacationEnd());

        // Inserting row
        db.insert(TABLE_VACATION, null, values);
    }

    // Adding new time_change record
    void addTimeChange (TimeChange timeChange) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CHILD_ID, timeChange.getChildId());
        values.put(KEY_TIME_CHANGE_RECORD, timeChange.getDateRecord());
        values.put(KEY_TIME_CHANGE_START, timeChange.getDateStart());
        values.put(KEY_TIME_CHANGE_END, timeChange.getDateEnd());
        values.put(KEY_TIME_CHANGE_VALUE, timeChange.getValue());
        values.put(KEY_TIME_CHANGE_COMMENT, timeChange.getComment());

        // Inserting row
        db.insert(TABLE_TIME_CHANGE, null, values);
    }

    // Reading a row (single active child)
    public Child getChild(int id) {
        Child child = null;
        SQLiteDatabase db = this.getReadableDatabase();

        // Only rows flagged ACTIVE_CHILD match. A soft-deleted child returns null here, while
        // getRecordedChild still finds it.
        Cursor cursor = db.query(TABLE_CHILDREN, new String[] { KEY_ID, KEY_CONTACT_ID,
                        KEY_GIVEN_NAME, KEY_THUMBNAIL_URI, KEY_TIME_WEEKDAYS, KEY_TIME_WEEKEND,
                        KEY_TIME_VACATION, KEY_TIME_LEFT, KEY_TIME_TRANSFER, KEY_MONEY_AMOUNT,
                        KEY_MONEY_PERIOD, KEY_MONEY_DATE, KEY_DELETED, KEY_ON_SCREEN,
                        KEY_TIME_ELAPSED, KEY_TIME_T0 }, KEY_ID + "=? AND " + KEY_DELETED + "=?",
                new String[] { String.valueOf(id), String.valueOf(ACTIVE_CHILD) },
                null, null, null, null);

        // Added to avoid NPE
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The column order passed to Child must match the projection above. Index 0 is _id,
            // read as text and parsed back to int.
            child = new Child(
                    Integer.parseInt(cursor.getString(0)),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getLong(7),
                    cursor.getLong(8),
                    cursor.getFloat(9),
                    cursor.getString(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    cursor.getLong(14),
                    cursor.getLong(15));
        }

        // close the cursor
        cursor.close();

        // Returning child
        return child;
    }

    // Reading a row (single child)
    Child getRecordedChild(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // This finds the child whether active or deleted.
        Cursor cursor = db.query(TABLE_CHILDREN, new String[] { KEY_ID, KEY_CONTACT_ID,
                        KEY_GIVEN_NAME, KEY_THUMBNAIL_URI, KEY_TIME_WEEKDAYS, KEY_TIME_WEEKEND,
                        KEY_TIME_VACATION, KEY_TIME_LEFT, KEY_TIME_TRANSFER, KEY_MONEY_AMOUNT,
                        KEY_MONEY_PERIOD, KEY_MONEY_DATE, KEY_DELETED, KEY_ON_SCREEN,
                        KEY_TIME_ELAPSED, KEY_TIME_T0 }, KEY_ID + "=?",
                new String[] { String.valueOf(id) },
                null, null, null, null);

        // Added to avoid NPE: with no row for this id, null is returned.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        } else {
            cursor.close();
            return null;
        }

        Child child = new Child(
                Integer.parseInt(cursor.getString(0)),
                cursor.getInt(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getInt(4),
                cursor.getInt(5),
                cursor.getInt(6),
                cursor.getLong(7),
                cursor.getLong(8),
                cursor.getFloat(9),
                cursor.getString(10),
                cursor.getInt(11),
                cursor.getInt(12),
                cursor.getInt(13),
                cursor.getLong(14),
                cursor.getLong(15));

        // Close the cursor
        cursor.close();

        // Returning child
        return child;
    }

    // Reading a row (single event)
    // TODO Write test
    Event getEvent(int id) {
        Event event = null;

        SQLiteDatabase db = this.getReadableDatabase();

        // The method returns null when no event has this id.
        Cursor cursor = db.query(TABLE_LOG, new String[] { KEY_ID, KEY_DATE,
                        KEY_CHILD_ID, KEY_EVENT }, KEY_ID + "=?",
                new String[] { String.valueOf(id) },
                null, null, null, null);

        // Added to avoid NPE
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            event = new Event(
                    Integer.parseInt(cursor.getString(0)),
                    cursor.getLong(1),
                    cursor.getInt(2),
                    cursor.getString(3));
        }

        // Close the cursor
        cursor.close();

        // Returning event
        return event;
    }

    // Reading a row (time_change records from a given date)
    // TODO Write test
    List<TimeChange> getTimeChangeFromDate(long date) {
        // Matches on the exact record timestamp, not a range.
        List<TimeChange> timeChangeList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_TIME_CHANGE, new String[] { KEY_ID, KEY_CHILD_ID,
                        KEY_TIME_CHANGE_RECORD, KEY_TIME_CHANGE_START, KEY_TIME_CHANGE_END,
                        KEY_TIME_CHANGE_VALUE, KEY_TIME_CHANGE_COMMENT },
                KEY_TIME_CHANGE_RECORD + "=?",
                new String[]{String.valueOf(date)},
                null, null, null, null);

        // Added to avoid NPE
        if (cursor.getCount() > 0) {
            // Looping through the rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    TimeChange timeChange = new TimeChange();
                    timeChange.setId(Integer.parseInt(cursor.getString(0)));
                    timeChange.setChildId(cursor.getInt(1));
                    timeChange.setDateRecord(cursor.getLong(2));
                    timeChange.setDateStart(cursor.getLong(3));
                    timeChange.setDateEnd(cursor.getLong(4));
                    timeChange.setValue(cursor.getInt(5));
                    timeChange.setComment(cursor.getString(6));

                    timeChangeList.add(timeChange);
                } while (cursor.moveToNext());
            }
        } else {
            timeChangeList = null;
        }
        cursor.close();

        return timeChangeList;
    }

    // Reading a row (event records from a given date)
    // TODO Write test
    List<Event> getEventFromDate(long date) {
        List<Event> eventList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_LOG, new String[] { KEY_ID, KEY_DATE,
                        KEY_CHILD_ID, KEY_EVENT }, KEY_DATE + "=?",
                new String[] { String.valueOf(date) },
                null, null, null, null);

        // Added to avoid NPE
        if (cursor.getCount() > 0) {
            // Looping through the rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Event event = new Event(
                            Integer.parseInt(cursor.getString(0)),
                            cursor.getLong(1),
                            cursor.getInt(2),
                            cursor.getString(3));

                    eventList.add(event);
                } while (cursor.moveToNext());
            }
        } else {
            eventList = null;
        }
        cursor.close();

        return eventList;
    }

    // Reading a row (single vacation)
    // TODO Create private method and use it also for getAllVacations
    Vacation getVacation(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_VACATION, new String[] { KEY_ID,
                        KEY_VACATION_START, KEY_VACATION_END }, KEY_ID + "=?",
                new String[] { String.valueOf(id) },
                null, null, null, null);

        // Added to avoid NPE: with no row for this id, null is returned.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        } else {
            cursor.close();
            return null;
        }

        Vacation vacation = new Vacation(
                Integer.parseInt(cursor.getString(0)),
                cursor.getLong(1),
                cursor.getLong(2));

        // Close the cursor
        cursor.close();

        // Returning vacation
        return vacation;
    }

    // Reading a row (single active child from a given contact ID)
    Child getChildFromContactId(int contactId) {
        Child child;
        SQLiteDatabase db = this.getReadableDatabase();

        // If several active rows share the contact id, only the first by given name is returned.
        Cursor cursor = db.query(TABLE_CHILDREN, new String[] { KEY_ID, KEY_CONTACT_ID,
                        KEY_GIVEN_NAME, KEY_THUMBNAIL_URI, KEY_TIME_WEEKDAYS, KEY_TIME_WEEKEND,
                        KEY_TIME_VACATION, KEY_TIME_LEFT, KEY_TIME_TRANSFER, KEY_MONEY_AMOUNT,
                        KEY_MONEY_PERIOD, KEY_MONEY_DATE, KEY_DELETED, KEY_ON_SCREEN,
                        KEY_TIME_ELAPSED, KEY_TIME_T0 }, KEY_CONTACT_ID + "=? and " + KEY_DELETED
                        + "=?", new String[] { String.valueOf(contactId),
                Integer.toString(ACTIVE_CHILD) }, null, null,
                KEY_GIVEN_NAME + " ASC", null);

        // Move to the first record
        // Method moveToFirst() will return a boolean - true or false.
        // You can use an if statement with this to check whether a database has any records.
        if (cursor.moveToFirst()) {
            child = new Child(
                    Integer.parseInt(cursor.getString(0)),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getLong(7),
                    cursor.getLong(8),
                    cursor.getFloat(9),
                    cursor.getString(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    cursor.getLong(14),
                    cursor.getLong(15));
        } else {
            // If child was not recorded query will return empty cursor.
            child = null;
        }

        // Close the cursor
        cursor.close();

        // Returning child
        return child;
    }

    // Reading a row (single active child from a given given name)
    Child getChildFromGivenName(String contactName) {
        Child child;
        SQLiteDatabase db = this.getReadableDatabase();

        // The name comparison is exact and case-sensitive, so only an active row spelled the same
        // way matches.
        Cursor cursor = db.query(TABLE_CHILDREN, new String[] { KEY_ID, KEY_CONTACT_ID,
                        KEY_GIVEN_NAME, KEY_THUMBNAIL_URI, KEY_TIME_WEEKDAYS, KEY_TIME_WEEKEND,
                        KEY_TIME_VACATION, KEY_TIME_LEFT, KEY_TIME_TRANSFER, KEY_MONEY_AMOUNT,
                        KEY_MONEY_PERIOD, KEY_MONEY_DATE, KEY_DELETED, KEY_ON_SCREEN,
                        KEY_TIME_ELAPSED, KEY_TIME_T0 }, KEY_GIVEN_NAME + "=? and " + KEY_DELETED
                        + "=?", new String[] { contactName, Integer.toString(ACTIVE_CHILD) },
                null, null, KEY_GIVEN_NAME + " ASC", null);

        // Move to the first record
        // Method moveToFirst() will return a boolean - true or false.
        // You can use an if statement with this to check whether a database has any records.
        if (cursor.moveToFirst()) {
            child = new Child(
                    Integer.parseInt(cursor.getString(0)),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getLong(7),
                    cursor.getLong(8),
                    cursor.getFloat(9),
                    cursor.getString(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    cursor.getLong(14),
                    cursor.getLong(15));
        } else {
            // If child was not recorded query will return empty cursor.
            child = null;
        }

        // Close the cursor
        cursor.close();

        // Returning child
        return child;
    }

    // Reading a row (single recorded child from a given given name)
    Child getRecordedChildFromGivenName(String contactName) {
        Child child;
        SQLiteDatabase db = this.getReadableDatabase();

        // Deleted rows are included, so this also detects a name that was used by a removed child.
        Cursor cursor = db.query(TABLE_CHILDREN, new String[] { KEY_ID, KEY_CONTACT_ID,
                        KEY_GIVEN_NAME, KEY_THUMBNAIL_URI, KEY_TIME_WEEKDAYS, KEY_TIME_WEEKEND,
                        KEY_TIME_VACATION, KEY_TIME_LEFT, KEY_TIME_TRANSFER, KEY_MONEY_AMOUNT,
                        KEY_MONEY_PERIOD, KEY_MONEY_DATE, KEY_DELETED, KEY_ON_SCREEN,
                        KEY_TIME_ELAPSED, KEY_TIME_T0 }, KEY_GIVEN_NAME + "=?",
                new String[] { contactName }, null, null, KEY_GIVEN_NAME + " ASC", null);

        // Move to the first record
        // Method moveToFirst() will return a boolean - true or false.
        // You can use an if statement with this to check whether a database has any records.
        if (cursor.moveToFirst()) {
            child = new Child(
                    Integer.parseInt(cursor.getString(0)),
                    cursor.getInt(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getInt(4),
                    cursor.getInt(5),
                    cursor.getInt(6),
                    cursor.getLong(7),
                    cursor.getLong(8),
                    cursor.getFloat(9),
                    cursor.getString(10),
                    cursor.getInt(11),
                    cursor.getInt(12),
                    cursor.getInt(13),
                    cursor.getLong(14),
                    cursor.getLong(15));
        } else {
            // If child was not recorded query will return empty cursor.
            child = null;
        }

        // Close the cursor
        cursor.close();

        // Returning child
        return child;
    }

    // Reading all active child records
    List<Child> getAllChildren() {
        List<Child> childList = new ArrayList<>();
        // The setters below must follow the projection order. Deleted rows are excluded, and the
        // list is empty, not null, when none match.
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.query(TABLE_CHILDREN, new String[] { KEY_ID, KEY_CONTACT_ID,
                        KEY_GIVEN_NAME, KEY_THUMBNAIL_URI, KEY_TIME_WEEKDAYS, KEY_TIME_WEEKEND,
                        KEY_TIME_VACATION, KEY_TIME_LEFT, KEY_TIME_TRANSFER, KEY_MONEY_AMOUNT,
                        KEY_MONEY_PERIOD, KEY_MONEY_DATE, KEY_DELETED, KEY_ON_SCREEN,
                        KEY_TIME_ELAPSED, KEY_TIME_T0 }, KEY_DELETED + "=?",
                new String[] { Integer.toString(ACTIVE_CHILD) }, null, null,
                KEY_GIVEN_NAME + " ASC", null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Child child = new Child();
                child.setId(Integer.parseInt(cursor.getString(0)));
                child.setContactId(cursor.getInt(1));
                child.setGivenName(cursor.getString(2));
                child.setPhotoThumbnailUri(cursor.getString(3));
                child.setTimeWeekdays(cursor.getInt(4));
                child.setTimeWeekend(cursor.getInt(5));
                child.setTimeVacation(cursor.getInt(6));
                child.setTimeLeft(cursor.getLong(7));
                child.setTimeTransfer(cursor.getLong(8));
                child.setMoneyAmount(cursor.getFloat(9));
                child.setMoneyPeriod(cursor.getString(10));
                child.setMoneyDate(cursor.getInt(11));
                child.setDeleted(cursor.getInt(12));
                child.setOnScreen(cursor.getInt(13));
                child.setTimeElapsed(cursor.getLong(14));
                child.setT0(cursor.getLong(15));

                // Adding child to list
                childList.add(child);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Returning child list
        return childList;
    }

    // Reading all recorded child records
    List<Child> getAllRecordedChildren() {
        List<Child> childList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_CHILDREN
                + " ORDER BY " + KEY_GIVEN_NAME + " ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Child child = new Child();
                child.setId(Integer.parseInt(cursor.getString(0)));
                child.setContactId(cursor.getInt(1));
                child.setGivenName(cursor.getString(2));
                child.setPhotoThumbnailUri(cursor.getString(3));
                child.setTimeWeekdays(cursor.getInt(4));
                child.setTimeWeekend(cursor.getInt(5));
                child.setTimeVacation(cursor.getInt(6));
                child.setTimeLeft(cursor.getLong(7));
                child.setTimeTransfer(cursor.getLong(8));
                child.setMoneyAmount(cursor.getFloat(9));
                child.setMoneyPeriod(cursor.getString(10));
                child.setMoneyDate(cursor.getInt(11));
                child.setDeleted(cursor.getInt(12));
                child.setOnScreen(cursor.getInt(13));
                child.setTimeElapsed(cursor.getLong(14));
                child.setT0(cursor.getLong(15));

                // Adding child to list
                childList.add(child);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Returning child list
        return childList;
    }

    // Reading all active child records and returning the result in cursor
    Cursor getAllChildrenInCursor() {
        // The caller owns the returned cursor and must close it.
        SQLiteDatabase db = this.getWritableDatabase();

        return db.query(TABLE_CHILDREN, new String[] { KEY_ID, KEY_CONTACT_ID,
                        KEY_GIVEN_NAME, KEY_THUMBNAIL_URI, KEY_TIME_WEEKDAYS, KEY_TIME_WEEKEND,
                        KEY_TIME_VACATION, KEY_TIME_LEFT, KEY_TIME_TRANSFER, KEY_MONEY_AMOUNT,
                        KEY_MONEY_PERIOD, KEY_MONEY_DATE, KEY_DELETED, KEY_ON_SCREEN,
                        KEY_TIME_ELAPSED, KEY_TIME_T0 },
                KEY_DELETED + "=?", new String[] { Integer.toString(ACTIVE_CHILD) },
                null, null, KEY_GIVEN_NAME + " ASC", null);
    }

    // Reading all records and returning the result in cursor
    Cursor getAllEventsInCursor() {
        String selectQuery = "SELECT * FROM " + TABLE_LOG + " ORDER BY " + KEY_DATE + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();

        return db.rawQuery(selectQuery, null);
    }

    // Reading filtered records and returning the result in cursor
    Cursor getFilteredEventsInCursor(int childId, long dateFrom, long dateTo, String keyword) {
        String selectQuery = "SELECT * FROM " + TABLE_LOG + " WHERE ";
        // We have to escape apostrophes.
        String keywordEscape = keyword.replace("'", "''");

        // If specific child was selected add the condition to the query
        if (childId != ALL_CHILDREN) {
            selectQuery = selectQuery + KEY_CHILD_ID + " = " + Integer.toString(childId) + " AND ";
        }

        // BETWEEN is inclusive at both ends, unlike the strict bounds used for vacations and time
        // changes.
        selectQuery = selectQuery + KEY_DATE + " BETWEEN " + Long.toString(dateFrom)
                + " AND " + Long.toString(dateTo);

        // If keyword is defined add the condition to the query
        if (! keyword.equals("")) {
            selectQuery = selectQuery + " AND " + DBHandler.KEY_EVENT + " LIKE '%"
                    + keywordEscape + "%'";
        }

        // Sort in descending order
        selectQuery = selectQuery + " ORDER BY " + KEY_DATE + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();

        return db.rawQuery(selectQuery, null);
    }

    // Reading all vacations and returning the result in cursor
    Cursor getAllVacationsInCursor() {
        String selectQuery = "SELECT * FROM " + TABLE_VACATION
                + " ORDER BY " + KEY_VACATION_START + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();

        return db.rawQuery(selectQuery, null);
    }

    // Getting all vacations
    private List<Vacation> getAllVacations() {
        List<Vacation> vacationList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_VACATION;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Vacation vacation = new Vacation();
                vacation.setId(Integer.parseInt(cursor.getString(0)));
                vacation.setVacationStart(cursor.getLong(1));
                vacation.setVacationEnd(cursor.getLong(2));

                // Adding vacation to list
                vacationList.add(vacation);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Returning vacation list
        return vacationList;
    }

    // Get time changes of the given child that are in effect at the given time.
    private List<TimeChange> getApplicableTimeChanges(int childId, long currentTime) {
        List<TimeChange> timeChangeList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Both bounds are strict, so a change is not applied at exactly its start or end instant.
        String whereClause = KEY_CHILD_ID + "=? AND " + KEY_TIME_CHANGE_START + "<? AND "
                + KEY_TIME_CHANGE_END + ">?";

        Cursor cursor = db.query(TABLE_TIME_CHANGE, new String[] { KEY_ID, KEY_CHILD_ID,
                        KEY_TIME_CHANGE_RECORD, KEY_TIME_CHANGE_START, KEY_TIME_CHANGE_END,
                        KEY_TIME_CHANGE_VALUE, KEY_TIME_CHANGE_COMMENT },
                whereClause, new String[] { Integer.toString(childId),
                Long.toString(currentTime), Long.toString(currentTime) },
                null, null, null, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                TimeChange timeChange = new TimeChange();
                timeChange.setId(Integer.parseInt(cursor.getString(0)));
                timeChange.setChildId(cursor.getInt(1));
                timeChange.setDateRecord(cursor.getLong(2));
                timeChange.setDateStart(cursor.getLong(3));
                timeChange.setDateEnd(cursor.getLong(4));
                timeChange.setValue(cursor.getInt(5));
                timeChange.setComment(cursor.getString(6));

                // Adding time change to the list
                timeChangeList.add(timeChange);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Returning time change list
        return timeChangeList;
    }

    // Returning number of all Recorded children
    int getRecordedChildrenCount() {
        // The full table is loaded just to count rows, including deleted children.
        String countQuery = "SELECT * FROM " + TABLE_CHILDREN;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // Returning number of all active children
    int getChildrenCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CHILDREN, new String[] { KEY_ID, KEY_CONTACT_ID,
                        KEY_GIVEN_NAME, KEY_THUMBNAIL_URI, KEY_TIME_WEEKDAYS, KEY_TIME_WEEKEND,
                        KEY_TIME_VACATION, KEY_TIME_LEFT, KEY_TIME_TRANSFER, KEY_MONEY_AMOUNT,
                        KEY_MONEY_PERIOD, KEY_MONEY_DATE, KEY_DELETED, KEY_ON_SCREEN,
                        KEY_TIME_ELAPSED, KEY_TIME_T0 }, KEY_DELETED + "=?",
                new String[] { Integer.toString(ACTIVE_CHILD) }, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // Returning number of active records with contactId different from 0
    int getContactCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        // A contact id of 0 marks a child not linked to a contact. Only active, linked rows are
        // counted.
        Cursor cursor = db.query(TABLE_CHILDREN, new String[] { KEY_ID, KEY_CONTACT_ID,
                        KEY_GIVEN_NAME, KEY_THUMBNAIL_URI, KEY_TIME_WEEKDAYS, KEY_TIME_WEEKEND,
                        KEY_TIME_VACATION, KEY_TIME_LEFT, KEY_TIME_TRANSFER, KEY_MONEY_AMOUNT,
                        KEY_MONEY_PERIOD, KEY_MONEY_DATE, KEY_DELETED,
                        KEY_ON_SCREEN, KEY_TIME_ELAPSED, KEY_TIME_T0 }, KEY_CONTACT_ID
                        + "!=? AND " + KEY_DELETED + " = ?",
                        new String[] {"0", Integer.toString(ACTIVE_CHILD) }, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    // Returning number of recorded vacations
    int getVacationCount() {
        String countQuery = "SELECT * FROM " + TABLE_VACATION;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // Updating a child
    int updateChild (Child child) {
        int result;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CONTACT_ID, child.getContactId());
        values.put(KEY_GIVEN_NAME, child.getGivenName());
        values.put(KEY_THUMBNAIL_URI, child.getPhotoThumbnailUri());
        values.put(KEY_TIME_WEEKDAYS, child.getTimeWeekdays());
        values.put(KEY_TIME_WEEKEND, child.getTimeWeekend());
        values.put(KEY_TIME_VACATION, child.getTimeVacation());
        values.put(KEY_TIME_LEFT, child.getTimeLeft());
        values.put(KEY_TIME_TRANSFER, child.getTimeTransfer());
        values.put(KEY_MONEY_AMOUNT, child.getMoneyAmount());
        values.put(KEY_MONEY_PERIOD, child.getMoneyPeriod());
        values.put(KEY_MONEY_DATE, child.getMoneyDate());
        values.put(KEY_DELETED, child.getDeleted());
        values.put(KEY_ON_SCREEN, child.getOnScreen());
        values.put(KEY_TIME_ELAPSED, child.getTimeElapsed());
        values.put(KEY_TIME_T0, child.getT0());

        // updating row
        result = db.update(TABLE_CHILDREN, values, KEY_ID + " = ?",
                new String[] {String.valueOf(child.getId())});

        return result;
    }

    // Updating an event
    int updateEvent (Event event) {
        int result;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATE, event.getDate());
        values.put(KEY_CHILD_ID, event.getChildId());
        values.put(KEY_EVENT, event.getEventLog());
        // updating row
        result = db.update(TABLE_LOG, values, KEY_ID + " = ?",
                new String[] { String.valueOf(event.getId()) });
        return result;
    }

    // Updating a vacation
    int updateVacation (Vacation vacation) {
        int result;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_VACATION_START, vacation.getVacationStart());
        values.put(KEY_VACATION_END, vacation.getVacationEnd());

        // updating row
        result = db.update(TABLE_VACATION, values, KEY_ID + " = ?",
                new String[] { String.valueOf(vacation.getId()) });

        return result;
    }

    // Deleting a child
    void deleteChild(Child child) {
        // Set deleted flag to 0
        child.setDeleted(DELETED_CHILD);
        // Update child
        updateChild(child);
    }

    // Deleting an event
    void deleteEvent(Event event) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_LOG, KEY_ID + " = ?",
                new String[] { String.valueOf(event.getId()) });
    }

    // Deleting a vacation
    void deleteVacation(Vacation vacation) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_VACATION, KEY_ID + " = ?",
                new String[] { String.valueOf(vacation.getId()) });
    }

    // Deleting a time_change
    void deleteTimeChange(TimeChange timeChange) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TIME_CHANGE, KEY_ID + " = ?",
                new String[] { String.valueOf(timeChange.getId()) });
    }

    // Getting time of the day (in milliseconds).
    // Takes into account current time, weekday/weekend/vacation/time left/
    // possibility of using unused time / time changes to be applied.
    long getTimeOfTheDay(Child child) {
        Calendar c = Calendar.getInstance();
        long timeInMillis = c.getTimeInMillis();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        long timeOfTheDay;
        // Saturday and Sunday use the weekend minutes unless that value is NO_CHILD, which here
        // works as a "not set" marker. In that case the weekday minutes are used.
        if ((dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY)
                && child.getTimeWeekend() != NO_CHILD) {
            // Converting minutes to milliseconds
            timeOfTheDay = child.getTimeWeekend() * 60000L;
        } else {
            timeOfTheDay = child.getTimeWeekdays() * 60000L;
        }

        // The vacation allowance replaces the weekday or weekend value entirely when today falls
        // inside any vacation, unless it is NO_CHILD.
        if (isVacation(timeInMillis) && child.getTimeVacation() != NO_CHILD) {
            timeOfTheDay = child.getTimeVacation() * 60000L;
        }

        // time_left is already in milliseconds and may be negative, carried from a day that went
        // over the allowance. It is added after the base is chosen, so it applies to weekday,
        // weekend and vacation alike.
        if (child.getTimeTransfer() == TIME_TRANSFER_OK) {
            timeOfTheDay = timeOfTheDay + child.getTimeLeft();
        }

        // A time change counts only when now is strictly between its start and end. It is added on
        // top of everything above, and several overlapping changes all add up.
        List<TimeChange> timeChangeList = getApplicableTimeChanges(child.getId(), timeInMillis);

        // getApplicableTimeChanges never returns null, so this check always passes.
        if (timeChangeList != null) {
            for (TimeChange tc : timeChangeList) {
                // Applying time change
                timeOfTheDay = timeOfTheDay + tc.getValue() * 60000L;
            }
        }

        return timeOfTheDay;
    }

    // Same as getTimeOfTheDay, but for the previous day.
    long getTimeOfPreviousDay(Child child) {
        // This mirrors getTimeOfTheDay, but evaluated at this same clock time one day earlier.
        // Weekend, vacation and time-change checks all use that instant.
        Calendar c = Calendar.getInstance();

        //shift calendar to 1 day before
        c.add(Calendar.DATE, -1);

        long timeInMillis = c.getTimeInMillis();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        long timeOfPreviousDay;
        if ((dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY)
                && child.getTimeWeekend() != NO_CHILD) {
            // Converting minutes to milliseconds
            timeOfPreviousDay = child.getTimeWeekend() * 60000L;
        } else {
            timeOfPreviousDay = child.getTimeWeekdays() * 60000L;
        }

        if (isVacation(timeInMillis) && child.getTimeVacation() != NO_CHILD) {
            timeOfPreviousDay = child.getTimeVacation() * 60000L;
        }

        if (child.getTimeTransfer() == TIME_TRANSFER_OK) {
            // time_left is read as it currently stands. dailyUpdate calls this before overwriting
            // it, so the carry-over that shaped yesterday is used.
            timeOfPreviousDay = timeOfPreviousDay + child.getTimeLeft();
        }

        List<TimeChange> timeChangeList = getApplicableTimeChanges(child.getId(), timeInMillis);

        if (timeChangeList != null) {
            for (TimeChange tc : timeChangeList) {
                // Applying time change
                timeOfPreviousDay = timeOfPreviousDay + tc.getValue() * 60000L;
            }
        }

        return timeOfPreviousDay;
    }

    private boolean isVacation(long timeInMillis) {
        boolean isVacation = false;

        List<Vacation> vacationList = this.getAllVacations();

        for (Vacation vacation : vacationList) {
            // Both bounds are exclusive. An instant exactly at vacation_start or vacation_end is
            // not vacation. Every vacation row is read on each call.
            if (timeInMillis > vacation.getVacationStart() &&
                    timeInMillis < vacation.getVacationEnd()) {
                isVacation = true;
            }
        }

        return isVacation;
    }

    /**
     * Counts the children whose given name starts with the same letter as the given child's and
     * sorts before it. The result is that child's index within its initial group, or the group
     * size if no name matches. A null child gives 0.
     */
    int getInitialPosition(Child child) {
        int initialPosition = 0;

        // TODO Check if this check is needed.
        if (child != null) {
            // TODO The initial comparison is case-sensitive, so names with accented initials
            // TODO might be sorted unexpectedly. SQLiteCollations.NOCASE works with ASCII
            // TODO characters only, therefore the initial is made lower case.
            // TODO Characters like č and c still can't be distinguished.
            String initial = child.getGivenName().substring(0, 1).toLowerCase();

            // Select Query
            String selectQuery = "SELECT * FROM " + TABLE_CHILDREN + " WHERE ";

            selectQuery = selectQuery + KEY_GIVEN_NAME + " LIKE ?";

            // Sort by ascending given names
            selectQuery = selectQuery + " ORDER BY " + KEY_GIVEN_NAME + " ASC";

            SQLiteDatabase db = this.getWritableDatabase();
            // The initial is bound as a parameter, so an apostrophe or quote in it needs no
            // escaping. A '%' or '_' initial would still act as a LIKE wildcard.
            Cursor cursor = db.rawQuery(selectQuery, new String[] { initial + "%" });

            // Looping through the results to find out initial position of the selected child
            if (cursor.moveToFirst()) {
                do {
                    String givenName = cursor.getString(cursor.getColumnIndex(
                            DBHandler.KEY_GIVEN_NAME));

                    // The comparison is exact, while SQLite LIKE is case-insensitive for ASCII. So
                    // names differing only in case are counted in the group but do not stop the
                    // loop.
                    if (givenName.equals(child.getGivenName())) {
                        // When match is found we can stop the loop
                        break;
                    }

                    initialPosition ++;
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return initialPosition;
    }

    // Logs the screen time of the past day for every active child, resets the daily counters
    // and re-arms the alarm for children that are currently on screen.
    protected static void dailyUpdate(Context context) {
        // For each active child, the day's log row is written before the counters are reset, so
        // the report carries the elapsed time of the day that just ended and not zero.
        DBHandler dBHandler = DBHandler.getInstance(context);
        List<Child> childList = dBHandler.getAllChildren();
        long diff;

        for (Child child : childList) {
            Calendar c = Calendar.getInstance();
            Event event;
            if (child.getOnScreen() == DBHandler.OFF_SCREEN) {
                // diff is the previous day's allowance minus what was used. If the child went
                // over, diff is negative, and it is carried as negative time left when transfer is
                // on.
                diff = dBHandler.getTimeOfPreviousDay(child) - child.getTimeElapsed();
                event = new Event(
                        0, //Will be assigned after the record is written to DB.
                        c.getTimeInMillis(),
                        child.getId(),
                        context.getString(R.string.screen_time_report) + " "
                                + Long.toString(child.getTimeElapsed()/60000) + " "
                                + context.getString(R.string.min_label));
            } else {
                // For a child still on screen, time_elapsed covers only closed sessions. The open
                // session, from t0 to now, is added here. Example: elapsed 1,800,000 ms and t0 ten
                // minutes ago give 2,400,000 ms, reported as 40 min.
                long timePassed = c.getTimeInMillis() - child.getT0();
                long timeElapsed = child.getTimeElapsed() + timePassed;
                diff = dBHandler.getTimeOfPreviousDay(child) - timeElapsed;
                event = new Event(
                        0, //Will be assigned after the record is written to DB.
                        c.getTimeInMillis(),
                        child.getId(),
                        context.getString(R.string.screen_time_report) + " "
                                + Long.toString(timeElapsed/60000) + " "
                                + context.getString(R.string.min_label));
            }

            // Log the screen time of the past day
            dBHandler.addEvent(event);

            //update child
            if (child.getTimeTransfer() == TIME_TRANSFER_OK) {
                child.setTimeLeft(diff);
            } else {
                child.setTimeLeft(0L);
            }
            // The counter is reset only after diff and the event text have been computed from it.
            child.setTimeElapsed(0L);

            // getOnScreen() is unchanged by this loop, so this branch matches the else branch
            // above.
            if (child.getOnScreen() == ON_SCREEN) {
                //needed to update the on screen children
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // t0 is moved to now so tomorrow's elapsed time counts from midnight rather than
                // from the original session start. updateChild below saves it.
                child.setT0(c.getTimeInMillis());
                // Preparing alarm intent
                Intent intentOnScreen = new Intent(context, AlarmReceiver.class);
                intentOnScreen.putExtra(DBHandler.KEY_ID, child.getId());
                // The child's id is the request code, as for the play button, so this alarm
                // replaces the one armed before midnight and pause, reset and end cancel it.
                PendingIntent pendingIntent = PendingIntent
                        .getBroadcast(context, child.getId(), intentOnScreen, 0);

                // This is called after time_left was set from diff, so the new day's allowance
                // already includes the carried-over time when transfer is on.
                long timeOfTheDay = dBHandler.getTimeOfTheDay(child);

                // Setting alarm
                am.set(AlarmManager.RTC_WAKEUP,
                        c.getTimeInMillis() + timeOfTheDay, pendingIntent);

            }
            dBHandler.updateChild(child);
        }
    }

}
