/*
 * Binds event rows from a cursor to list_event views: the "date" column becomes a locale short
 * date with a two-digit year above the locale time, the "event" column becomes the log text, and
 * the child's circular picture comes from ScreenTimeListCursorAdapter.getChildPicture. Rows whose
 * child_id is NO_CHILD or ALL_CHILDREN are not looked up; they get an empty Child carrying only
 * that id. Pictures of deleted children are drawn faded.
 */
package com.bririra.childscreen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class EventListCursorAdapter extends ResourceCursorAdapter {

    private final Context mApplicationContext;
    private final BitmapDrawable mGroupBitmap;
    private final int mBitmapSize;

    public EventListCursorAdapter(Context context,
                                  int resource,
                                  Cursor c,
                                  int flags) {
        super(context, resource, c, flags);
        mApplicationContext = context.getApplicationContext();
        mGroupBitmap = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.group);
        mBitmapSize = (int) context.getResources().getDimension(R.dimen.textview_height);
        mGroupBitmap.setBounds(0, 0, mBitmapSize, mBitmapSize);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.list_event, parent, false);
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textDate = (TextView) view.findViewById(R.id.dateEvent);
        TextView textLog = (TextView) view.findViewById(R.id.logEvent);
        ImageView imageIcon = (ImageView) view.findViewById(R.id.iconEvent);

        // The date column is read as epoch milliseconds and wrapped in a Date for both formatters.
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        Date dt = new Date(date);
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat
                .getDateFormat(context);
        java.text.DateFormat tf = DateFormat.getTimeFormat(context);
        //Show the year with two digits
        int year = StringUtils.countMatches(sdf.toPattern(), "y");
        if (year == 1) {
            sdf.applyPattern(sdf.toPattern().replaceAll("y", "yy"));
        }
        if (year == 4) {
            sdf.applyPattern(sdf.toPattern().replaceAll("yyyy", "yy"));
        }
        String d = sdf.format(dt);
        String t = tf.format(dt);
        // %n inserts the platform line separator, so the date and the time appear on two lines of
        // the same TextView.
        textDate.setText(String.format("%s%n%s", d, t));

        textLog.setText(cursor.getString(cursor.getColumnIndex("event")));

        int childId = cursor.getInt(cursor.getColumnIndex("child_id"));
        DBHandler db = DBHandler.getInstance(context);
        Child child = new Child();
        // Ids NO_CHILD and ALL_CHILDREN are not stored children; they get an empty Child with only
        // the id set.
        if (childId != DBHandler.NO_CHILD
                && childId != DBHandler.ALL_CHILDREN) {
            // Only real child ids reach the database lookup.
            child = db.getRecordedChild(childId);
        }
        if (childId == DBHandler.NO_CHILD) {
            child.setId(DBHandler.NO_CHILD);
        }
        if (childId == DBHandler.ALL_CHILDREN) {
            child.setId(DBHandler.ALL_CHILDREN);
        }
        // Stays 0 for the two special ids, which have no stored record to position.
        int initialPosition = 0;
        if (childId != DBHandler.ALL_CHILDREN
                && childId != DBHandler.NO_CHILD) {
            initialPosition = db.getInitialPosition(child);
        }

        BitmapDrawable circularPhotoBitmap = ScreenTimeListCursorAdapter.getChildPicture(context, child, initialPosition);
        imageIcon.setImageDrawable(circularPhotoBitmap);

        // Alpha 64 of 255 draws a deleted child at about a quarter opacity; the else branch resets
        // full opacity because list views are reused for other rows.
        if (child.getDeleted() == DBHandler.DELETED_CHILD) {
            imageIcon.setImageAlpha(64);
        } else {
            imageIcon.setImageAlpha(255);
        }
    }
}
