/*
 * Lets the user create a new event or edit an existing one by choosing its date, time, the child
 * it concerns and its log text. onCreate reads an optional "_id" extra, loads that event through
 * the DBHandler singleton, builds the child spinner's labels and wires the date, time, save and
 * cancel controls. The shared mCalendar carries the chosen moment: fillEvent seeds it from a
 * loaded event, the picker listeners change parts of it, and save stores its milliseconds. Saving
 * maps the selected spinner label back to a child id, then adds or updates the event and finishes
 * with RESULT_OK. onStart and onStop open and close an App Indexing view action on the client
 * built at the end of onCreate.
 */
package com.bririra.childscreen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FormEventActivity extends AppCompatActivity {

    ArrayAdapter<CharSequence> mChildSpinnerAdapter;
    List<Child> mChildList;
    DBHandler mDBHandler;
    /**
     * Stays null for a new event until save creates one; for an edit it holds the row loaded by
     * id, which save changes in place before updating.
     */
    Event mEvent;
    TextView mDateView;
    TextView mTimeView;
    /**
     * Length of the spinner's label array; fillEvent uses it to find the "none" entry at the last
     * index.
     */
    int mTotalChildren;
    /**
     * Created with the activity, so a new event defaults to the moment the form was built unless a
     * picker changes it.
     */
    Calendar mCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener mDatePicker;
    TimePickerDialog.OnTimeSetListener mTimePicker;
    CoordinatorLayout mCoordinatorLayout;
    Spinner mChildSpinner;
    EditText mLogEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_event);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mDateView = (TextView) findViewById(R.id.dayEvent);
        mTimeView = (TextView) findViewById(R.id.timeEvent);
        mChildSpinner = (Spinner) findViewById(R.id.childSpinner);
        mLogEdit = (EditText) findViewById(R.id.logEdit);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coord_layout);

        int eventId = 0;
        Bundle extras = getIntent().getExtras();
        mDBHandler = DBHandler.getInstance(this);

        int deletedChild = 0;
        String givenNameDeletedChild = "";
        if (extras != null) {
            // A missing extra and an id of 0 both leave eventId at 0, which the rest of onCreate
            // treats as a new event.
            eventId = extras.getInt("_id", 0);
        }

        if (eventId != 0) {
            mEvent = mDBHandler.getEvent(eventId);

            // The ids NO_CHILD ("none") and ALL_CHILDREN ("all") are sentinels rather than child
            // rows, so they are never looked up as children. An id of 0 is skipped as well.
            if (mEvent.getChildId() != 0 && mEvent.getChildId() != DBHandler.NO_CHILD && mEvent.getChildId() != DBHandler.ALL_CHILDREN) {
                Child child = mDBHandler.getRecordedChild(mEvent.getChildId());
                // The removed child's name is kept for an extra spinner slot below, so the edited
                // event can still show which child it was for.
                if (child.getDeleted() == DBHandler.DELETED_CHILD)
                {
                    deletedChild = 1;
                    givenNameDeletedChild = child.getGivenName();
                }
            }
        }

        int childCount = mDBHandler.getChildrenCount();
        // Three fixed labels (prompt, "all", "none") plus one per child, plus one slot when the
        // edited event points to a removed child; two children and a removed one give 2 + 3 + 1 =
        // 6 labels: prompt, all, child, child, removed child, none.
        mTotalChildren = childCount + 3 + deletedChild;
        String[] givenName = new String[mTotalChildren];
        givenName[0] = getString(R.string.which_child);
        givenName[1] = getString(R.string.all);
        // "none" is pinned to the last index, which fillEvent relies on when it selects
        // mTotalChildren - 1.
        givenName[mTotalChildren - 1] = getString(R.string.none);

        // Children fill the indexes from 2 on, right after the prompt and "all".
        int i = 2;
        mChildList = mDBHandler.getAllChildren();
        for (Child ch : mChildList) {
            givenName[i] = ch.getGivenName();
            i++;
        }

        // If there is an event, get name of deleted child if any
        if (eventId != 0) {
            mEvent = mDBHandler.getEvent(eventId);
            if (deletedChild == 1) {
                // i now points just past the last child, the slot left before "none" for the
                // removed child.
                givenName[i] = givenNameDeletedChild;
            }
        }

        mChildSpinnerAdapter = new ArrayAdapter<CharSequence>(this,
                                            R.layout.spinner_item, givenName);
        mChildSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        mChildSpinner.setAdapter(mChildSpinnerAdapter);
        mChildSpinnerAdapter.notifyDataSetChanged();

        // fillEvent must run after the adapter is set, since it selects spinner positions and
        // reads mTotalChildren.
        if (mEvent != null) {
            fillEvent();
        } else {
            // A new event shows the current date and time in the device's locale formats;
            // mCalendar already holds about this moment.
            Date date = new Date();
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());

            String dateString = dateFormat.format(date);
            String timeString = timeFormat.format(date);

            mDateView.setText(dateString);
            mTimeView.setText(timeString);
        }

        mDatePicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear from the dialog is zero-based, like Calendar.MONTH, so it is stored
                // unchanged.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
                String dateString = dateFormat.format(mCalendar.getTime());

                mDateView.setText(dateString);
            }
        };

        mDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on whatever mCalendar currently holds. Until a value is picked,
                // that is the edited event's date, or the moment a new event's form was created.
                new DatePickerDialog(FormEventActivity.this, mDatePicker,
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        mTimePicker = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute change. Seconds and milliseconds stay from the event or the
                // creation time and end up in the saved timestamp.
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);

                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
                String timeString = timeFormat.format(mCalendar.getTime());

                mTimeView.setText(timeString);
            }
        };

        mTimeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Follows the device's 12/24-hour setting, so the dialog matches how the time text
                // is shown.
                Boolean is24HourView = android.text.format.DateFormat.is24HourFormat(getApplicationContext());
                new TimePickerDialog(FormEventActivity.this, mTimePicker,
                        mCalendar.get(Calendar.HOUR_OF_DAY),
                        mCalendar.get(Calendar.MINUTE),
                        is24HourView).show();
            }
        });

        Button eventSave = (Button) findViewById(R.id.eventSave);
        Button eventCancel = (Button) findViewById(R.id.eventCancel);

        // Each button is wired only when the layout has it. Cancel finishes without setting a
        // result, so the caller gets the default canceled result.
        if (eventCancel != null) {
            eventCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });
        }

        if (eventSave != null) {
            eventSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only an exactly empty log is rejected, with a Snackbar, and the form stays
                    // open; text made only of spaces passes.
                    if (mLogEdit.getText().toString().equals("")) {
                        Snackbar.make(mCoordinatorLayout, getString(R.string.fill_event), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } else {
                        String childGivenName = mChildSpinner.getSelectedItem().toString();
                        // Starts as NO_CHILD, so both the "none" label and the untouched prompt
                        // save as no child.
                        int childId = DBHandler.NO_CHILD;
                        if (childGivenName.equals(getString(R.string.all))) {
                            childId = DBHandler.ALL_CHILDREN;
                        }

                        // Any other label but the prompt is treated as a child's given name and
                        // resolved by name, to an active child first. The name in the slot kept
                        // for a removed child resolves to that recorded child.
                        if (!childGivenName.equals(getString(R.string.none)) && !childGivenName.equals(getString(R.string.all))
                                && !childGivenName.equals(getString(R.string.which_child))) {
                            Child child = mDBHandler.getChildFromGivenName(childGivenName);
                            if (child == null) {
                                child = mDBHandler.getRecordedChildFromGivenName(childGivenName);
                            }
                            childId = child.getId();
                        }

                        if (mEvent == null) {
                            // Id 0 is passed for a new event; the stored date is mCalendar's full
                            // millisecond value, so it reflects both pickers and whatever they
                            // left unchanged.
                            mEvent = new Event(0, mCalendar.getTimeInMillis(), childId, mLogEdit.getText().toString());
                            mDBHandler.addEvent(mEvent);
                        } else {
                            mEvent.setDate(mCalendar.getTimeInMillis());
                            mEvent.setChildId(childId);
                            mEvent.setEventLog(mLogEdit.getText().toString());
                            mDBHandler.updateEvent(mEvent);
                        }

                        Intent returnIntent = new Intent();
                        // RESULT_OK is set only on this path, so a caller can tell a saved event
                        // from a cancel.
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            });
        }

        // Built here, before onStart runs, because onStart connects it.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    /**
     * Copies a loaded event into the form: date and time text, log text and spinner selection. It
     * also sets mCalendar to the event's moment so later picker dialogs open on it. It must run
     * after the spinner adapter and mTotalChildren are set.
     */
    void fillEvent() {
        long dateMillisec = mEvent.getDate();
        mCalendar.setTimeInMillis(dateMillisec);
        Date date = new Date(dateMillisec);
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());

        String dateString = dateFormat.format(date);
        String timeString = timeFormat.format(date);

        mDateView.setText(dateString);
        mTimeView.setText(timeString);

        mLogEdit.setText(mEvent.getEventLog());

        // ALL_CHILDREN means all children, NO_CHILD means none
        switch(mEvent.getChildId()) {
            case DBHandler.ALL_CHILDREN:
                mChildSpinner.setSelection(1);
                break;

            case DBHandler.NO_CHILD:
                mChildSpinner.setSelection(mTotalChildren - 1);
                break;

            default:
                // Any other id is looked up among recorded children, removed ones included, and
                // the spinner is matched by label with ArrayAdapter.getPosition, which picks the
                // first equal label. An empty given name leaves the prompt selected.
                Child selectedChild = mDBHandler.getRecordedChild(mEvent.getChildId());
                if (!selectedChild.getGivenName().equals("")) {
                    int spinnerPosition = mChildSpinnerAdapter.getPosition(selectedChild.getGivenName());
                    mChildSpinner.setSelection(spinnerPosition);
                }
                break;
        }
    }

    /**
     * Google API client for App Indexing, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // Reports this screen as viewed; onStop rebuilds the same title and URIs so its end call
        // matches this start.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "FormEvent Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.bririra.childscreen/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "FormEvent Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.bririra.childscreen/http/host/path")
        );
        // The view action is ended before the client disconnects, reversing the order used in
        // onStart.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
