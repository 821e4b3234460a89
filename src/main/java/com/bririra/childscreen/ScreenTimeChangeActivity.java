/*
 * Loads or starts a time change for one child, lets the user pick the first and last day and type
 * a signed minute count and a comment, and on save writes the change and its logbook event. Edit
 * mode finds the time change through the event, by matching record date and child id. Saving an
 * edit deletes the old change and adds a fresh one with the same record date; the event keeps its
 * id and date and only gets new text. A child currently on screen has its end alarm armed again
 * after the write.
 */
package com.bririra.childscreen;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Form that gives one child more or less screen time from a start day to an end day, with a
 * comment. With the "children" extra (a child id) it adds a time change and its log event; with
 * the "log" extra (the id of such an event) it edits that time change and returns RESULT_OK.
 */
public class ScreenTimeChangeActivity extends AppCompatActivity {

    private DBHandler mDBHandler;
    private CoordinatorLayout mCoordinatorLayout;
    private TextView mStartView;
    private TextView mEndView;
    private EditText mValueEdit;
    private EditText mCommentEdit;
    /**
     * Both start as now, so a new change defaults to today for start and end. Only their date
     * fields matter, because save moves each one to a fixed time of day.
     */
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private int mChildId;
    /**
     * The event and time change being edited; both stay null when a new change is made.
     */
    private Event mEvent;
    private TimeChange mTimeChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_time_change);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coord_layout);
        mStartView = (TextView) findViewById(R.id.dateStart);
        mEndView = (TextView) findViewById(R.id.dateEnd);
        mValueEdit = (EditText) findViewById(R.id.valueEdit);
        mCommentEdit = (EditText) findViewById(R.id.commentEdit);
        mDBHandler = DBHandler.getInstance(this);

        Bundle extras = getIntent().getExtras();
        // An absent "log" extra reads as 0 and selects new-change mode.
        int eventId = extras.getInt("log", 0);
        if (eventId != 0) {
            // The time change shares its record date and child with the event that tells of it
            mEvent = mDBHandler.getEvent(eventId);
            mChildId = mEvent.getChildId();
            // If several time changes share the date and the child, the last one in the returned
            // order is kept.
            for (TimeChange tc : mDBHandler.getTimeChangeFromDate(mEvent.getDate())) {
                if (tc.getChildId() == mChildId) {
                    mTimeChange = tc;
                }
            }
            mStart.setTimeInMillis(mTimeChange.getDateStart());
            mEnd.setTimeInMillis(mTimeChange.getDateEnd());
            mValueEdit.setText(Integer.toString(mTimeChange.getValue()));
            mCommentEdit.setText(mTimeChange.getComment());
        } else {
            mChildId = extras.getInt("children", 0);
        }
        // getRecordedChild still finds a child marked deleted, unlike getChild, so the title is
        // set even for an event about such a child.
        getSupportActionBar().setTitle(mDBHandler.getRecordedChild(mChildId).getGivenName());
        showDates();

        mStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(mStart);
            }
        });
        mEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(mEnd);
            }
        });
        findViewById(R.id.timeChangeCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.timeChangeSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Writes the picked day straight into mStart or mEnd and leaves their time of day as it is.
     * DatePicker months are 0-based like Calendar's, so they pass through unchanged.
     */
    private void pickDate(final Calendar calendar) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                showDates();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDates() {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        mStartView.setText(dateFormat.format(mStart.getTime()));
        mEndView.setText(dateFormat.format(mEnd.getTime()));
    }

    /**
     * Returns the given time of the calendar's day, as the vacation dates are set.
     */
    private static long timeOfDay(Calendar calendar, int hour, int minute, int second) {
        // Clones so that mStart and mEnd keep their own time. With the same day picked for both,
        // the start is 00:00:00.000 and the end is 23:59:59.000, 86399000 ms later.
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void save() {
        int value;
        try {
            // Empty, non-numeric or out-of-int-range text throws, shows the snackbar and stores
            // nothing. A leading minus sign parses and gives a negative change.
            value = Integer.parseInt(mValueEdit.getText().toString());
        } catch (NumberFormatException e) {
            Snackbar.make(mCoordinatorLayout, getString(R.string.fill_time_change), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            return;
        }
        String comment = mCommentEdit.getText().toString();

        TimeChange timeChange = new TimeChange();
        timeChange.setChildId(mChildId);
        // An edited change keeps its record date, so that its event still finds it
        timeChange.setDateRecord(mEvent == null ? Calendar.getInstance().getTimeInMillis() : mEvent.getDate());
        timeChange.setDateStart(timeOfDay(mStart, 0, 0, 0));
        timeChange.setDateEnd(timeOfDay(mEnd, 23, 59, 59));
        timeChange.setValue(value);
        timeChange.setComment(comment);
        // The value and the comment are formatted into the log text in that order.
        String eventLog = getString(R.string.time_change_log, value, comment);

        if (mEvent == null) {
            // The event gets the change's record date, which is the link edit mode follows to find
            // this change again.
            mDBHandler.addTimeChange(timeChange);
            mDBHandler.addEvent(new Event(0, timeChange.getDateRecord(), mChildId, eventLog));
        } else {
            // The old row is removed and the new object added instead of updating in place, so the
            // stored change takes every field from the form.
            mDBHandler.deleteTimeChange(mTimeChange);
            mDBHandler.addTimeChange(timeChange);
            mEvent.setEventLog(eventLog);
            mDBHandler.updateEvent(mEvent);
        }

        // A child on screen gets its alarm armed again, as the play button arms it
        Child child = mDBHandler.getChild(mChildId);
        // getChild gives null for a deleted child, and then no alarm is armed.
        if (child != null && child.getOnScreen() == DBHandler.ON_SCREEN) {
            Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
            intent.putExtra(BaseColumns._ID, mChildId);
            // The same receiver and request code as the child's alarm, with flags 0, give the
            // existing PendingIntent, so setExact replaces its pending alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), mChildId, intent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The alarm fires at T0 plus getTimeOfTheDay minus getTimeElapsed, in milliseconds.
            // For example, T0 at 14:00 with 60 minutes allowed and 20 used fires at 14:40.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    child.getT0() + mDBHandler.getTimeOfTheDay(child) - child.getTimeElapsed(),
                    pendingIntent);
        }

        // Cancel only calls finish and so leaves the default RESULT_CANCELED; save returns
        // RESULT_OK in both modes.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
