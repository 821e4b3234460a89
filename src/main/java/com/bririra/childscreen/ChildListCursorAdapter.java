/*
 * Fills each row of a children list from the current cursor position. It copies the id, given name
 * and thumbnail uri into a fresh Child and asks DBHandler for that child's color position.
 * ScreenTimeListCursorAdapter then builds the picture from both, so this list and the screen time
 * list draw a child the same way.
 */
package com.bririra.childscreen;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * Binds one row per child in ChildProfile: the child's picture and given name. Only columns that
 * the placeholder row also has are read.
 */
public class ChildListCursorAdapter extends ResourceCursorAdapter {

    public ChildListCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView imageView = (ImageView) view.findViewById(R.id.iconChild);
        TextView givenNameView = (TextView) view.findViewById(R.id.givenNameChild);

        Child child = new Child();
        child.setId(cursor.getInt(cursor.getColumnIndex(DBHandler.KEY_ID)));
        child.setGivenName(cursor.getString(cursor.getColumnIndex(DBHandler.KEY_GIVEN_NAME)));
        child.setPhotoThumbnailUri(cursor.getString(cursor.getColumnIndex(DBHandler.KEY_THUMBNAIL_URI)));

        // Looked up for each bound row through the DBHandler singleton, using the Child built
        // above rather than the cursor.
        int colorIndex = DBHandler.getInstance(context).getInitialPosition(child);
        imageView.setImageDrawable(ScreenTimeListCursorAdapter.getChildPicture(context, child, colorIndex));
        givenNameView.setText(child.getGivenName());
    }
}
