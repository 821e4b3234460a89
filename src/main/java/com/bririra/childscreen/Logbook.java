package com.bririra.childscreen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment showing the logbook of events
 */

public class Logbook extends Fragment {

    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    public static final int LOG_MODIFIED = 1;

    private Context mContext;
    private DBHandler mDBHandler;
    private ListView mListViewEvent;
    private EventListCursorAdapter mEventListCursorAdapter;
    private Cursor mCursor;
    private CoordinatorLayout mCoordinatorLayout;
    private Event mSelectedEvent;
    private Spinner mChildSpinner;
    private TextView mFromDateTextView, mToDateTextView;
    private EditText mKeywordsEditText;
    private ImageButton mSearchButton;
    private Calendar mCalendar;
    private long mDateFromInMillis, mDateToInMillis;
    private Boolean mPermission;
    private int mTotalChildren;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.log_book, container, false);

        mContext = getContext();
        mDBHandler = DBHandler.getInstance(mContext);
        mListViewEvent = (ListView) v.findViewById(R.id.listViewLog);
        // The snackbar host is taken from the container's parent, so this fragment must be placed
        // in a container directly inside a CoordinatorLayout, and container must not be null.
        mCoordinatorLayout = (CoordinatorLayout) container.getParent();
        mChildSpinner = (Spinner) v.findViewById(R.id.spinnerChildLog);
        mFromDateTextView = (TextView) v.findViewById(R.id.dateFromChildLog);
        mToDateTextView = (TextView) v.findViewById(R.id.dateToChildLog);
        mKeywordsEditText = (EditText) v.findViewById(R.id.keywordsChildLog);
        mSearchButton = (ImageButton) v.findViewById(R.id.searchImageLog);
        mPermission = false;

        // initialize param
        mCalendar = Calendar.getInstance();
        // MIN_VALUE and MAX_VALUE mean "no bound" to the filter query. The search click restores
        // them whenever the matching date text is empty, because a long-press reset only clears
        // the text and leaves these fields alone.
        mDateFromInMillis = Long.MIN_VALUE;
        mDateToInMillis = Long.MAX_VALUE;

        // populate children spinner
        int childCount = mDBHandler.getRecordedChildrenCount();
        List<Child> childList = mDBHandler.getAllRecordedChildren();
        // Spinner holds one extra row each at both ends: position 0 is a prompt, 1 is "all", 2 up
        // to count+1 are children, and the last is "none". With 2 children the array has 5 entries
        // and "none" sits at index 4.
        mTotalChildren = childCount + 3;

        // populate childSpinner
        String givenName[] = new String[mTotalChildren];
        givenName[0] = getString(R.string.which_child);
        givenName[1] = getString(R.string.all);
        int i = 2;
        for (Child ch : childList) {
            givenName[i] = ch.getGivenName();
            i++;
        }
        // After the loop i equals childCount + 2, the last slot. This holds only if
        // getAllRecordedChildren returns exactly getRecordedChildrenCount items; a longer list
        // would overflow the array.
        givenName[i] = getString(R.string.none);
        ArrayAdapter<CharSequence> childSpinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, givenName);
        childSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        mChildSpinner.setAdapter(childSpinnerAdapter);
        childSpinnerAdapter.notifyDataSetChanged();

        // Date from picker dialog
        final DatePickerDialog.OnDateSetListener dateFromPicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Both pickers write into the shared mCalendar, so each dialog opens on whichever
                // date was picked last.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Clearing hour, minute, second and millisecond makes the start bound midnight
                // of the chosen day.
                mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
                String dateString = dateFormat.format(mCalendar.getTime());
                mFromDateTextView.setText(dateString);
                mDateFromInMillis = mCalendar.getTimeInMillis();
            }

        };

        // set date from textview on click
        mFromDateTextView.setTag(R.id.pickerId, dateFromPicker);
        mFromDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener dateFromPicker = (DatePickerDialog.OnDateSetListener) v.getTag(R.id.pickerId);
                new DatePickerDialog(mContext, dateFromPicker, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Date to picker dialog
        final DatePickerDialog.OnDateSetListener dateToPicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
                String dateString = dateFormat.format(mCalendar.getTime());
                mToDateTextView.setText(dateString);
                // The upper bound is moved to the next midnight so the whole chosen day is
                // included. Picking the 10th at 00:00 gives a bound of the 11th at 00:00,
                // 86,400,000 ms later.
                mDateToInMillis = mCalendar.getTimeInMillis() + (24*60*60*1000);
            }
        };

        // set date to textview on click
        mToDateTextView.setTag(R.id.pickerId, dateToPicker);
        mToDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener dateToPicker = (DatePickerDialog.OnDateSetListener) v.getTag(R.id.pickerId);
                new DatePickerDialog(mContext, dateToPicker, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // search report on click
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int childId;
                int spinnerPos = mChildSpinner.getSelectedItemPosition();
                // Positions 0 and 1 (prompt and "all") both map to the filter value ALL_CHILDREN,
                // and the last position maps to NO_CHILD, the same child_id given to the hint row.
                // Both values are passed through to getFilteredEventsInCursor as they stand.
                if (spinnerPos < 2) {
                    childId = DBHandler.ALL_CHILDREN;
                } else if (spinnerPos == mTotalChildren - 1) {
                    childId = DBHandler.NO_CHILD;
                } else {
                    // Child positions start at 2 and follow childList, which filled the spinner.
                    childId = childList.get(spinnerPos - 2).getId();
                }

                // if date from and/or to textview blank, set as Long.MIN_VALUE or Long.MAX_VALUE
                if (mFromDateTextView.getText().toString().equals("")) {
                    mDateFromInMillis = Long.MIN_VALUE;
                }
                if (mToDateTextView.getText().toString().equals("")) {
                    mDateToInMillis = Long.MAX_VALUE;
                }

                // display events according to filter
                mCursor = mDBHandler.getFilteredEventsInCursor(childId, mDateFromInMillis, mDateToInMillis, mKeywordsEditText.getText().toString());
                mEventListCursorAdapter.changeCursor(mCursor);
                mEventListCursorAdapter.notifyDataSetChanged();

                // hide keyboard
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden after searching so the refreshed list is not covered.
                imm.hideSoftInputFromWindow(mKeywordsEditText.getWindowToken(), 0);
            }
        });

        // when search button long press, reset filters and display all events
        mSearchButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Position 0 is the "which child" prompt, which the search click treats as "all".
                mChildSpinner.setSelection(0);
                mFromDateTextView.setText("");
                mToDateTextView.setText("");
                mKeywordsEditText.setText("");
                mCursor = mDBHandler.getAllEventsInCursor();
                mEventListCursorAdapter.changeCursor(mCursor);
                mEventListCursorAdapter.notifyDataSetChanged();
                return true;
            }
        });

        // when 'fab' button clicked, navigate to add new event
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fabAddEvent);
        if(fab != null)
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getContext(), FormEventActivity.class);
                    // An _id of 0 tells FormEventActivity to create a new event rather than edit
                    // one.
                    i.putExtra("_id", 0);
                    startActivity(i);
                }
            });

        // show events in listview
        showEvents();

        // Advertisement banner
        AdView adView = (AdView) v.findViewById(R.id.adView3);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return v;
    }

    /**
     * onResume function of the fragment
     */
    @Override
    public void onResume () {

        Log.e("DEBUG", "onResume of LogbookFragment");
        super.onResume();

        // Retrieve single instance of DB helper class
        mDBHandler = DBHandler.getInstance(getContext());

        // hint row shown when no event is recorded
        String hintMessage = getString(R.string.first_event_hint);
        Date date = new Date();
        long dateMilliLong = date.getTime();
        Cursor cursor = mDBHandler.getAllEventsInCursor();

        // if cursor count = 0
        int count = cursor.getCount();
        if (count == 0) {

            // A single synthetic row is shown when no events exist. It uses the same column names
            // the adapter reads, its date is now, and it gets the NO_CHILD child marker. _id is
            // left null.
            MatrixCursor matrixCursor = new MatrixCursor(new String[] {"_id", "date", "child_id", "event"});
            Object[] row = new Object[matrixCursor.getColumnCount()];
            row[matrixCursor.getColumnIndex("date")] = dateMilliLong;
            row[matrixCursor.getColumnIndex("child_id")] = DBHandler.NO_CHILD;
            row[matrixCursor.getColumnIndex("event")] = hintMessage;
            matrixCursor.addRow(row);

            // Merge cursor and matrixCursor
            @SuppressWarnings("ConstantConditions") Cursor[] cursors = {matrixCursor, cursor};
            mCursor = new MergeCursor(cursors);
        }
        else {
            mCursor = cursor;
        }

        // The adapter is rebuilt on every resume, which re-reads the data so edits made in other
        // screens show up. Active filters are not reapplied, so after a resume the list shows all
        // events even while the filter fields are still filled. The replaced adapter's cursor is
        // closed.
        mEventListCursorAdapter.changeCursor(null);
        mEventListCursorAdapter = new EventListCursorAdapter(getContext(), R.layout.list_event, mCursor, 0);
        mListViewEvent.setAdapter(mEventListCursorAdapter);
        mEventListCursorAdapter.changeCursor(mCursor);
        mEventListCursorAdapter.notifyDataSetChanged();
    }

    // show events in the listview and set the item click listeners
    private void showEvents() {

        // hint row shown when no event is recorded
        String hintMessage = getString(R.string.first_event_hint);
        Date date = new Date();
        long dateMilliLong = date.getTime();
        Cursor cursor = mDBHandler.getAllEventsInCursor();

        // if cursor count = 0
        int count = cursor.getCount();
        if (count == 0) {

            MatrixCursor matrixCursor = new MatrixCursor(new String[] {"_id", "date", "child_id", "event"});
            Object[] row = new Object[matrixCursor.getColumnCount()];
            row[matrixCursor.getColumnIndex("date")] = dateMilliLong;
            row[matrixCursor.getColumnIndex("child_id")] = DBHandler.NO_CHILD;
            row[matrixCursor.getColumnIndex("event")] = hintMessage;
            matrixCursor.addRow(row);

            // Merge cursor and matrixCursor
            @SuppressWarnings("ConstantConditions") Cursor[] cursors = {matrixCursor, cursor};
            mCursor = new MergeCursor(cursors);
        }
        else {
            mCursor = cursor;
        }

        mEventListCursorAdapter = new EventListCursorAdapter(getContext(), R.layout.list_event, mCursor, 0);
        mListViewEvent.setAdapter(mEventListCursorAdapter);
        mEventListCursorAdapter.changeCursor(mCursor);
        mEventListCursorAdapter.notifyDataSetChanged();

        // go to edit event when user click the event in the list
        mListViewEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor)parent.getAdapter().getItem(position);
                int eventId = cursor.getInt(cursor.getColumnIndex("_id"));
                long eventDate = cursor.getLong(cursor.getColumnIndex("date"));
                // A non-null list means the event's date matches at least one screen time change.
                // Such events open the time-change screen instead of the generic event form.
                List<TimeChange> timeChangeList = mDBHandler.getTimeChangeFromDate(eventDate);

                // if event matches a time change screen off
                if (timeChangeList != null) {
                    Intent i = new Intent(getContext(), ScreenTimeChangeActivity.class);
                    i.putExtra("log", eventId);
                    startActivityForResult(i, LOG_MODIFIED);
                }
                else {
                    Intent i = new Intent(getContext(), FormEventActivity.class);
                    // The hint row is recognised by its text, not by its id. Clicking it opens a
                    // blank new-event form with _id 0.
                    if (cursor.getString(cursor.getColumnIndex("event")).equals(getResources().getString(R.string.first_event_hint))) {
                        eventId = 0;
                    }
                    i.putExtra("_id", eventId);
                    startActivityForResult(i, LOG_MODIFIED);
                }
            }
        });

        // launch Event delete confirmation dialog
        mListViewEvent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                Cursor cursor = (Cursor)adapterView.getAdapter().getItem(position);
                // Long-pressing the hint row looks up an event using the row's null _id, so
                // mSelectedEvent depends on what getEvent returns for that value.
                mSelectedEvent = mDBHandler.getEvent(cursor.getInt(cursor.getColumnIndex("_id")));
                showDeleteConfirmationDialog();
                return true;
            }
        });
    }


    private void showDeleteConfirmationDialog() {

        // Create an AlertDialog.Builder and set the message, and click listeners
        // for the positive and negative buttons on the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_delete_event));
        builder.setMessage(getString(R.string.dialog_delete_message));
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Cursor cursor;

                // test if any time change match this date
                long eventDate = mSelectedEvent.getDate();
                List<TimeChange> timeChangeList = mDBHandler.getTimeChangeFromDate(eventDate);
                if (timeChangeList != null) {
                    for (TimeChange tc : timeChangeList) {
                        if (tc.getChildId() == mSelectedEvent.getChildId())
                            mDBHandler.deleteTimeChange(tc);
                    }
                }

                // delete selected event
                mDBHandler.deleteEvent(mSelectedEvent);

                // show hint row if no record exist
                String hintMessage = getString(R.string.first_event_hint);
                Date date = new Date();
                long dateMilliLong = date.getTime();
                cursor = mDBHandler.getAllEventsInCursor();

                // if cursor count = 0
                int count = cursor.getCount();
                if (count == 0) {

                    MatrixCursor matrixCursor = new MatrixCursor(new String[] {"_id", "date", "child_id", "event"});
                    Object[] row = new Object[matrixCursor.getColumnCount()];
                    row[matrixCursor.getColumnIndex("date")] = dateMilliLong;
                    row[matrixCursor.getColumnIndex("child_id")] = DBHandler.NO_CHILD;
                    row[matrixCursor.getColumnIndex("event")] = hintMessage;
                    matrixCursor.addRow(row);

                    // Merge cursor and matrixCursor
                    @SuppressWarnings("ConstantConditions") Cursor[] cursors = {matrixCursor, cursor};
                    cursor = new MergeCursor(cursors);
                }

                // reset filters and update listView
                mChildSpinner.setSelection(0);
                mFromDateTextView.setText("");
                mToDateTextView.setText("");
                mKeywordsEditText.setText("");
                mEventListCursorAdapter.changeCursor(cursor);
                mEventListCursorAdapter.notifyDataSetChanged();
            }
        });

        // cancel button so dismiss the dialog
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Create and show the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // refresh the list when returning from an event screen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled edit triggers no refresh here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LOG_MODIFIED:
                    // This only notifies the existing adapter and does not requery, so the list is
                    // actually refreshed by onResume. The missing break falls into default, which
                    // has no effect.
                    mEventListCursorAdapter.notifyDataSetChanged();
                default:
                    break;
            }
        }
    }
}
