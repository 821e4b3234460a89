/*
 * Binds each vacation row of a cursor to two date fields, start and end, and lets the user edit
 * either one with a date picker or delete the vacation with a long press. bindView stores the row
 * id and a picker listener as tags on each field. A click reads the tags back, loads the vacation
 * into mVacation and opens a dialog. The dialog's callback saves mVacation and swaps in a fresh
 * cursor, so every row is bound again. mCalendar and mVacation are shared by all rows, so each
 * dialog acts on the row that was clicked last.
 */
package com.bririra.childscreen;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class VacationListCursorAdapter extends ResourceCursorAdapter {

    /**
     * Used for drawables; dialogs are built with mActivityContext, which bindView takes from the
     * context it is given.
     */
    private final Context mApplicationContext;
    private DBHandler mDBHandler;
    private Context mActivityContext;
    /**
     * Points to this adapter so that the anonymous listeners, where this means the listener, can
     * call changeCursor on it.
     */
    private VacationListCursorAdapter mVacationListCursorAdapter;
    /**
     * One calendar serves all rows: it carries the date from a field's click, which may preset it,
     * to the picker's callback, which fills it in. A picker opened for a vacation that has no date
     * starts on whatever date the calendar last held.
     */
    private Calendar mCalendar;
    /**
     * Set by each click or long press before any dialog opens; the picker callbacks and the delete
     * dialog act on it, so it must be loaded first.
     */
    private Vacation mVacation;

    public VacationListCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
        mApplicationContext = context.getApplicationContext();
        mCalendar = Calendar.getInstance();
        mVacationListCursorAdapter = this;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        return inflater.inflate(R.layout.list_vacation, parent, false);

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        mActivityContext = context;
        TextView dateFromView = (TextView) view.findViewById(R.id.dateFrom);
        final TextView dateToView = (TextView) view.findViewById(R.id.dateTo);
        mDBHandler = DBHandler.getInstance(context);

        // The id is stored as a tag on both fields because list views are reused across rows; each
        // handler reads the id from the view it receives, not from this bind.
        int vacationId = cursor.getInt(cursor.getColumnIndex("_id"));
        dateFromView.setTag(R.id.vacationId, vacationId);
        dateToView.setTag(R.id.vacationId, vacationId);

        // Get the vacation from the database and then the start date in java.util.Date format.
        Vacation vacation = mDBHandler.getVacation(cursor.getInt(cursor.getColumnIndex("_id")));
        long dateFromMillis = vacation.getVacationStart();
        Date dateFrom = new Date(dateFromMillis);
        // End date
        long dateToMillis = vacation.getVacationEnd();
        Date dateTo = new Date(dateToMillis);
        // date formatting for user
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(context);
        // Counts the y letters in the locale's short date pattern. For example, "M/d/yyyy" gives 4
        // and becomes "M/d/yy", and a single y becomes yy; counts of 2 or 3 leave the pattern as
        // it is.
        int yearFormat = StringUtils.countMatches(sdf.toPattern(), "y");
        // If year pattern has 1 or 4 letters make short year format
        if ( yearFormat == 1) { sdf.applyPattern(sdf.toPattern().replaceAll("y", "yy")); }
        if (yearFormat == 4) { sdf.applyPattern(sdf.toPattern().replaceAll("yyyy", "yy")); }
        String dateFromString = sdf.format(dateFrom);
        String dateToString = sdf.format(dateTo);

        dateFromView.setText(dateFromString);
        dateToView.setText(dateToString);

        // A time of 0 means no date has been entered, so the field shows a prompt on a warning
        // background. The null background in the other branch clears a warning left over from a
        // reused view.
        if (dateFromMillis == 0) {
            dateFromString = mActivityContext.getString(R.string.enter_date);
            dateFromView.setText(dateFromString);
            dateFromView.setBackground(ContextCompat.getDrawable(mApplicationContext, R.drawable.field_warning));
        } else {
            dateFromView.setText(dateFromString);
            dateFromView.setBackground(null);
        }

        if (dateToMillis == 0) {
            dateToString = mActivityContext.getString(R.string.enter_date);
            dateToView.setText(dateToString);
            dateToView.setBackground(ContextCompat.getDrawable(mApplicationContext, R.drawable.field_warning));
        } else {
            dateToView.setText(dateToString);
            dateToView.setBackground(null);
        }

        // An end date before the start date is also flagged. Example: a start of 10 Jan 00:00:00
        // and an end of 5 Jan 23:59:59 give end < start, so the end field gets a warning. An end
        // of 0 is excluded here because it was already flagged above.
        if (dateToMillis < dateFromMillis && dateToMillis != 0) {
            dateToView.setBackground(ContextCompat.getDrawable(mApplicationContext, R.drawable.field_warning));
        }

        final DatePickerDialog.OnDateSetListener dateFromPicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Configure calendar for setting time
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The start is set to 00:00:00 on the picked day, so the vacation begins at the
                // start of that day.
                mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.set(Calendar.SECOND, 0);

                // mVacation is the vacation that the click which opened this picker loaded.
                mVacation.setVacationStart(mCalendar.getTimeInMillis());
                mDBHandler.updateVacation(mVacation);
                Cursor cursor = mDBHandler.getAllVacationsInCursor();
                // Reading all vacations again and swapping the cursor makes every row bind again,
                // showing the new date and recomputing the warnings; changeCursor also closes the
                // old cursor.
                mVacationListCursorAdapter.changeCursor(cursor);
                mVacationListCursorAdapter.notifyDataSetChanged();
            }
        };

        dateFromView.setTag(R.id.pickerId, dateFromPicker);

        dateFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int vacationId = (int)v.getTag(R.id.vacationId);
                DatePickerDialog.OnDateSetListener dateFromPicker = (DatePickerDialog.OnDateSetListener) v.getTag(R.id.pickerId);
                mVacation = mDBHandler.getVacation(vacationId);

                // If start date of given vacation is not zero than set calendar to that date so user can just adjust it later
                if (mVacation.getVacationStart() != 0) {
                    mCalendar.setTimeInMillis(mVacation.getVacationStart());
                }

                new DatePickerDialog(mActivityContext, dateFromPicker, mCalendar
                        .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }

        });

        // Returning true consumes the long press, so the click listener does not also open a
        // picker.
        dateFromView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                int vacationId = (int)v.getTag(R.id.vacationId);
                mVacation = mDBHandler.getVacation(vacationId);

                showDeleteConfirmationDialog();

                return true;
            }
        });



        final DatePickerDialog.OnDateSetListener dateToPicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Configure calendar for setting time
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The last hour and second of the day
                mCalendar.set(Calendar.HOUR_OF_DAY, 23);
                mCalendar.set(Calendar.MINUTE, 59);
                mCalendar.set(Calendar.SECOND, 59);

                // Example: picking 5 Jan stores 5 Jan 23:59:59 local time, so an end on the same
                // day as a start at 00:00:00 still falls after the start.
                mVacation.setVacationEnd(mCalendar.getTimeInMillis());
                mDBHandler.updateVacation(mVacation);
                Cursor cursor = mDBHandler.getAllVacationsInCursor();
                mVacationListCursorAdapter.changeCursor(cursor);

                mVacationListCursorAdapter.notifyDataSetChanged();
            }

        };

        dateToView.setTag(R.id.pickerId, dateToPicker);

        dateToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int vacationId = (int)v.getTag(R.id.vacationId);
                DatePickerDialog.OnDateSetListener dateToPicker = (DatePickerDialog.OnDateSetListener) v.getTag(R.id.pickerId);
                mVacation = mDBHandler.getVacation(vacationId);
                // The calendar is set to the end date if there is one, else to the start date if
                // there is one, so user can just adjust it later
                if (mVacation.getVacationEnd() != 0) {
                    mCalendar.setTimeInMillis(mVacation.getVacationEnd());
                } else if (mVacation.getVacationStart() != 0) {
                    mCalendar.setTimeInMillis(mVacation.getVacationStart());
                }

                new DatePickerDialog(mActivityContext, dateToPicker, mCalendar
                        .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }

        });

        dateToView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                int vacationId = (int)v.getTag(R.id.vacationId);
                mVacation = mDBHandler.getVacation(vacationId);

                showDeleteConfirmationDialog();

                return true;
            }
        });
    }

    /**
     * Asks before deleting the vacation in mVacation, which the long press loaded just before. OK
     * deletes it and reloads the list; Cancel leaves everything as it was.
     */
    private void showDeleteConfirmationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityContext);
        builder.setTitle(mActivityContext.getString(R.string.dialog_delete_vacation));
        builder.setMessage(mActivityContext.getString(R.string.dialog_delete_message));
        String positiveText = mActivityContext.getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mDBHandler.deleteVacation(mVacation);
                        Cursor cursor = mDBHandler.getAllVacationsInCursor();
                        changeCursor(cursor);
                        notifyDataSetChanged();
                    }
                });
        String negativeText = mActivityContext.getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
