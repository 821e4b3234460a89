/*
 * Drives FormChildActivity through its views. A "given_name" extra names the recorded child to
 * edit; an empty name, or no extras at all, opens a blank form for a new child. Saving writes the
 * child to db and sets RESULT_OK. A missing name shows a snackbar, and a name already in use waits
 * for a confirmation before overwriting that child. The nested Contacts provider is registered
 * under the contacts authority, so the form's contact picker reads its single contact and fills in
 * the name, contact id and photo.
 */
package com.bririra.childscreen;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The child form, for a new child (empty "given_name") or a recorded one.
 */
public class FormChildActivityTest extends AppTest {

    /**
     * Starts the form with the given name as the "given_name" extra.
     */
    private FormChildActivity form(String givenName) {
        Intent intent = new Intent(app, FormChildActivity.class).putExtra("given_name", givenName);
        return Robolectric.buildActivity(FormChildActivity.class, intent).setup().get();
    }

    private static void save(FormChildActivity form) {
        form.findViewById(R.id.fabSaveChild).performClick();
    }

    @Test
    public void createsThenEditsAChild() {
        FormChildActivity form = form("");
        open(TutorialFormActivity.class);
        type(form, R.id.name, "Zoe");
        type(form, R.id.timeWeekdays, "30");
        type(form, R.id.timeVacation, "90");
        ((CheckBox) form.findViewById(R.id.checkBoxTransfer)).setChecked(true);
        save(form);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Child zoe = db.getChildFromGivenName("Zoe");
        assertEquals(30, zoe.getTimeWeekdays());
        assertEquals(DBHandler.NO_CHILD, zoe.getTimeWeekend());
        assertEquals(90, zoe.getTimeVacation());
        assertEquals(1, zoe.getTimeTransfer());

        form = form("Zoe");
        assertEquals("30", text(form.getWindow().getDecorView(), R.id.timeWeekdays));
        // A NO_CHILD weekend value is shown as an empty field when the child is edited.
        assertEquals("", text(form.getWindow().getDecorView(), R.id.timeWeekend));
        type(form, R.id.timeWeekend, "60");
        save(form);
        assertEquals(60, db.getChild(zoe.getId()).getTimeWeekend());
        // Saving an edited child updates the row, so the count stays at one.
        assertEquals(1, db.getChildrenCount());
    }

    @Test
    public void emptyNameIsRefusedAndAUsedNameAsksToOverride() {
        // Started with no extras, the form is for a new child.
        FormChildActivity form = Robolectric.buildActivity(FormChildActivity.class).setup().get();
        save(form);
        assertEquals(app.getString(R.string.no_given_name), snackbar(form));
        // The recorded count also covers deleted children, so 0 proves nothing was written.
        assertEquals(0, db.getRecordedChildrenCount());

        Child zoe = addChild("Zoe", 30, 30, 30, 0);
        form = form("");
        type(form, R.id.name, "Zoe");
        type(form, R.id.timeWeekdays, "45");
        // Before the confirmation, the existing Zoe keeps her 30 weekday minutes.
        save(form);
        assertEquals(30, db.getChild(zoe.getId()).getTimeWeekdays());
        confirm();
        assertEquals(45, db.getChild(zoe.getId()).getTimeWeekdays());
        // After confirmation Zoe's row is overwritten with 45 minutes rather than a second Zoe
        // being added.
        assertEquals(1, db.getRecordedChildrenCount());
    }

    /** The contacts provider, holding one contact whose given name is Mia. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes its columns from the caller's projection, and addRow fills them by
            // position with id 7, the name, the name row type and the photo URI, so the projection
            // must list four columns in that order. The same row is returned for any URI and
            // selection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {7, "Mia", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    "content://com.android.contacts/contacts/7/photo"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The form only queries this provider, so the other operations return empty results.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPickerFillsNameAndPhotoWhenPermitted() {
        // Registers the fake provider under ContactsContract.AUTHORITY and grants WRITE_CONTACTS,
        // so the picker can go ahead and its query reaches this class.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        FormChildActivity form = form("");
        form.findViewById(R.id.buttonPicker).performClick();
        Intent pick;
        // Skips other activities the form started until it finds the ACTION_PICK intent sent by
        // the picker button.
        do {
            pick = shadowOf(app).getNextStartedActivity();
        } while (!Intent.ACTION_PICK.equals(pick.getAction()));

        // Returns contact 7 as the picked contact, which makes the form query the provider.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("Mia", text(form.getWindow().getDecorView(), R.id.name));
        save(form);
        Child mia = db.getChildFromGivenName("Mia");
        // The contact id and the photo URI from the provider's row are saved with the child.
        assertEquals(7, mia.getContactId());
        assertEquals("content://com.android.contacts/contacts/7/photo", mia.getPhotoThumbnailUri());
    }
}
