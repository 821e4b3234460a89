package com.bririra.childscreen;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh database for each test, as DBHandler keeps one helper for the
 * process, and the steps a user takes between screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final long MINUTE = 60000L;
    protected Application app;
    protected DBHandler db;

    @Before
    public void openDatabase() {
        app = RuntimeEnvironment.getApplication();
        db = DBHandler.getInstance(app);
    }

    @After
    public void closeDatabase() throws Exception {
        // DBHandler keeps one helper in the static sInstance.
        db.close();
        // Clearing sInstance makes the next test's getInstance build a new helper instead of
        // reusing this closed one.
        Field instance = DBHandler.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Stores an active child as the child form does, and returns it as stored. */
    protected Child addChild(String name, int weekdays, int weekend, int vacation, int transfer) {
        // Id 0 lets addChild assign one. The child is read back by name so the returned object
        // carries the stored id; names must therefore differ within a test.
        db.addChild(new Child(0, 0, name, "", weekdays, weekend, vacation, 0, transfer, 0, "", 0,
                DBHandler.ACTIVE_CHILD, DBHandler.OFF_SCREEN, 0, 0));
        return db.getChildFromGivenName(name);
    }

    /** Starts the activity of the given class that the app asked for last, skipping tutorials. */
    protected <T extends Activity> T open(Class<T> activityClass) {
        Intent intent;
        // Consumes and skips every started activity of another class, such as tutorials. The test
        // fails if the queue runs out first.
        do {
            intent = shadowOf(app).getNextStartedActivity();
            assertNotNull(activityClass.getSimpleName() + " was not started", intent);
        } while (!intent.getComponent().getClassName().equals(activityClass.getName()));
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks the given day in the date picker dialog shown last. */
    protected static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button fires onDateSet just as a user's pick does.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown in the activity, or null. */
    protected static String snackbar(Activity activity) {
        // The snackbar is shown through the main looper, so pending work runs first.
        idle();
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Answers OK in the confirmation dialog shown last. */
    protected static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The text of the newest event in the logbook. */
    protected String lastEvent() {
        Cursor cursor = db.getAllEventsInCursor();
        // Relies on the cursor listing the newest event first. With no events, moveToFirst returns
        // false and the read fails.
        cursor.moveToFirst();
        String event = cursor.getString(cursor.getColumnIndex(DBHandler.KEY_EVENT));
        cursor.close();
        return event;
    }

    /** The alarm armed for the given child's screen time, or null. */
    protected ShadowAlarmManager.ScheduledAlarm childAlarm(int childId) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // An intent without "_id" reads as 0 here, so asking for child id 0 would match such
            // alarms.
            if (intent.getIntExtra("_id", 0) == childId) {
                return alarm;
            }
        }
        return null;
    }
}
