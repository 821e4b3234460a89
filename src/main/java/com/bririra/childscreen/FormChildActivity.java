package com.bririra.childscreen;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Form used both to create a child record and to edit one, selected by the "given_name" extra; it
 * returns RESULT_OK to the caller after a save.
 */
public class FormChildActivity extends AppCompatActivity {

    final private static int CONTACT_PICKER_RESULT = 1;
    final private static int PERMISSIONS_REQUEST_WRITE_CONTACTS = 100;
    final private static String PREF_KEY_FORM_TUTORIAL = "form_tutorial";
    final private static String PREF_KEY_SCREEN_TIME_TUTORIAL = "screen_time_tutorial";
    private static final String DEBUG_TAG = "Form Activity";
    EditText mGivenNameEdit;
    String mContactId;
    int mTimeWeekdays;
    int mTimeWeekend;
    int mTimeVacation;
    int mTimeTransfer;
    Boolean mNewContact;
    String mGivenName = "";
    DBHandler mDBHandler;
    Child mExistingChild;
    CoordinatorLayout mCoordinatorLayout;
    Boolean mPermission;
    Boolean mPermissionPicker;
    String mPhotoThumbnailUri;
    CollapsingToolbarLayout mCollapsingToolbarLayout;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_child);

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coord_layout);

        // Adds the Toolbar to the activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarFormChild);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        setSupportActionBar(toolbar);
        mCollapsingToolbarLayout.setTitle(getString(R.string.child_profile));

        mGivenNameEdit = (EditText) findViewById(R.id.name);
        ImageButton buttonPicker = (ImageButton) findViewById(R.id.buttonPicker);
        mContactId = "";
        mPhotoThumbnailUri = "";

        mDBHandler = DBHandler.getInstance(this);

        Bundle extras = getIntent().getExtras();

        mPermission = false;
        mPermissionPicker = false;

        if (extras != null) {
            mGivenName = extras.getString("given_name", "");
        }

        // Fills the form when an existing child is edited
        if (mGivenName.equals("") || mGivenName.equals(getString(R.string.first_child_hint))) {
            mNewContact = true;
        } else {
            fillForm();
            mNewContact = false;
        }

        // Retrieves preferences from shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Tests if the form tutorial has to be displayed
        if (sharedPreferences.getBoolean(PREF_KEY_FORM_TUTORIAL, true)) {
            // Creates an activity to display the tutorial to the user
            Intent intentTutorial = new Intent(this, TutorialFormActivity.class);
            // Starts the activity
            startActivity(intentTutorial);
        }

        // Fills the form with the info of the contact corresponding to mContactId
        if (!mContactId.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    mPermission = true;
                    fillFormFromContact();
                }
            }
        }

        // Detects when the contact picker button is clicked
        if (buttonPicker != null) {
            buttonPicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the request as coming from the picker so the permission callback
                    // launches the picker once the permission is granted.
                    mPermissionPicker = true;
                    // Tests if the permission is needed
                    checkPermission();
                    // If the permission is already granted, the contact picker is launched
                    if (mPermission) {
                        //Creates an Intent to pick a contact
                        startPicker();
                    }
                }
            });
        }

        // Detects when the user enters something in the name edit text
        mGivenNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                // mContactId and mPhotoThumbnailUri remains empty,
                // because the listener enables manual edit of name and screen time
                mContactId = "";
                mPhotoThumbnailUri = "";

                Bitmap bitmapPicture;

                // If there is no given name in the text edit, an empty contact image is displayed
                if (mGivenNameEdit.getText().toString().equals("")) {
                    // Sets the picture of the button
                    bitmapPicture = BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact_picture);
                }
                // Otherwise, a contact image is displayed with initials of the name and a
                // background colour which changes depending on the given name
                else {
                    // Creates a picture representing the first letter of the name in round shape
                    bitmapPicture = ScreenTimeListCursorAdapter.getInitialPicture(getApplicationContext(), mGivenNameEdit.getText().toString()).getBitmap();
                }

                // Sets the picture on the button
                ImageView toolbarBackground = (ImageView) findViewById(R.id.bgheader);
                toolbarBackground.setImageBitmap(bitmapPicture);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabSaveChild);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // If the given name is empty, a snackbar informs the user and the method stops
                    if (mGivenNameEdit.getText().toString().equals("")) {
                        Snackbar.make(mCoordinatorLayout, getString(R.string.no_given_name), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } // Otherwise, the screen time is recorded
                    else {
                        EditText timeWeekdaysEdit = (EditText) findViewById(R.id.timeWeekdays);
                        EditText timeWeekendEdit = (EditText) findViewById(R.id.timeWeekend);
                        EditText timeVacationEdit = (EditText) findViewById(R.id.timeVacation);
                        CheckBox transferCheckbox = (CheckBox) findViewById(R.id.checkBoxTransfer);

                        int localContactId;
                        // An empty mContactId means the child was typed in by hand, and it is
                        // stored as contact id 0.
                        if (mContactId.equals("")) {
                            localContactId = 0;
                        } else {
                            localContactId = Integer.parseInt(mContactId);
                        }
                        mGivenName = mGivenNameEdit.getText().toString();
                        // An empty weekdays field is stored as 0, unlike weekend and vacation, so
                        // a reload shows "0" rather than a blank field.
                        mTimeWeekdays = 0;
                        if (timeWeekdaysEdit.getText().toString().length() > 0) {
                            mTimeWeekdays = Integer.parseInt(timeWeekdaysEdit.getText().toString());
                        }
                        if (timeWeekendEdit.getText().toString().length() == 0) {
                            // An empty weekend field is stored as TIME_NOT_APPLICABLE, and fillForm
                            // leaves the field blank when it reads that value back.
                            mTimeWeekend = DBHandler.TIME_NOT_APPLICABLE;
                        } else {
                            mTimeWeekend = Integer.parseInt(timeWeekendEdit.getText().toString());
                        }
                        if (timeVacationEdit.getText().toString().length() == 0) {
                            // Same rule as the weekend field: an empty vacation field is stored as
                            // TIME_NOT_APPLICABLE, and fillForm leaves it blank on reload.
                            mTimeVacation = DBHandler.TIME_NOT_APPLICABLE;
                        } else {
                            mTimeVacation = Integer.parseInt(timeVacationEdit.getText().toString());
                        }

                        if (transferCheckbox.isChecked()){
                            mTimeTransfer = DBHandler.TIME_TRANSFER_OK;
                        } else {
                            mTimeTransfer = DBHandler.TIME_TRANSFER_NOK;
                        }

                        // Looked up before any branch so that a name clash can be detected for
                        // both new and edited children.
                        Child childSameName = mDBHandler.getRecordedChildFromGivenName(mGivenName);

                        // Case where a new contact is built
                        if (mNewContact) {
                            // case where the given name was not entered for another recorded contact
                            if (childSameName == null) {
                                // Id 0 and the trailing defaults describe a fresh child with no
                                // running screen time and no money settings.
                                Child newChild = new Child(0, localContactId, mGivenName, mPhotoThumbnailUri, mTimeWeekdays, mTimeWeekend, mTimeVacation, 0, mTimeTransfer, 0, "", 0, DBHandler.ACTIVE_CHILD, DBHandler.OFF_SCREEN, 0, 0);
                                mDBHandler.addChild(newChild);
                            } // case where a child with the same given name has been recorded
                            else {
                                mExistingChild = childSameName;

                                // Asks for confirmation before overriding the recorded child
                                if (mExistingChild.getDeleted() == DBHandler.ACTIVE_CHILD) {
                                    showNameConfirmationDialog();
                                    return;
                                }

                                // Resets the screen time state of the recorded child and updates it
                                mExistingChild.setDeleted(DBHandler.ACTIVE_CHILD);
                                mExistingChild.setOnScreen(DBHandler.OFF_SCREEN);
                                mExistingChild.setTimeElapsed(0);
                                mExistingChild.setT0(0);
                                mExistingChild.setTimeLeft(0);
                                updateChild();
                            }
                        }
                        // Case of a screen time record that was already made
                        else {
                            // Case where the given name has changed and belongs to another recorded contact
                            if (childSameName == null || childSameName.getId() == mExistingChild.getId()) {
                                updateChild();
                            }
                            else{
                                showNameConfirmationDialog();
                                return;
                            }

                        }

                        // When the first child is created, the screen time tutorial is enabled
                        if (mDBHandler.getChildrenCount() == 1 && mNewContact) {
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(PREF_KEY_SCREEN_TIME_TUTORIAL, true).commit();
                        }

                        // Tests if the remaining time of use is lower than the time elapsed
                        // If it is, time elapsed is changed to the remaining time in order to keep coherence
                        if (mExistingChild != null) {
                            long timeOfTheDay = mDBHandler.getTimeOfTheDay(mExistingChild);
                            if (mExistingChild.getTimeElapsed() > timeOfTheDay) {
                                mExistingChild.setTimeElapsed(timeOfTheDay);
                                mDBHandler.updateChild(mExistingChild);
                            }
                        }

                        //Sends RESULT_OK back to the Main activity so that the cursor can be updated
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            });
        }

        //Sets a support bar with an return arrow on the top of the screen
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CONTACT_PICKER_RESULT:

                    Cursor cursor = null;
                    String contactId = "";
                    mGivenName = "";

                    try {

                        // getLastPathSegment of the picked contact URI is the contact id used to
                        // build the entity URI below.
                        Uri result = data.getData();
                        contactId = result.getLastPathSegment();

                    } catch (Exception ex) {
                        Log.e(DEBUG_TAG, "Failed to get contact id", ex);
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    // The entity query keeps only structured-name rows, sorted by raw contact id,
                    // so the first row holds the given name of the lowest raw contact.
                    if (contactId != null) {
                        Uri.Builder b = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId).buildUpon();

                        b.appendPath(ContactsContract.Contacts.Entity.CONTENT_DIRECTORY);
                        Uri contactUri = b.build();
                        String[] projection = {ContactsContract.Contacts.Entity.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.Contacts.Entity.MIMETYPE, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
                        String where = ContactsContract.Contacts.Entity.MIMETYPE + " = ?";
                        String[] selectionArg = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                        String sortOrder = ContactsContract.Contacts.Entity.RAW_CONTACT_ID + " ASC";

                        cursor = getContentResolver().query(contactUri, projection, where, selectionArg, sortOrder);

                        int givenNameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

                        if (cursor.moveToFirst()) {
                                mGivenName = cursor.getString(givenNameIdx);

                            if (mGivenName == null){
                                    mGivenName = "";
                                }
                        }

                        // setText fires the text watcher, which clears mContactId and
                        // mPhotoThumbnailUri, so both must be assigned after this call.
                        mGivenNameEdit.setText(mGivenName);
                        // Kept only when the contact has a given name; it is reset below
                        // otherwise.
                        mContactId = contactId; //We store the contact ID

                        // The contact has no given name
                        if (mGivenName.length() == 0) {
                            mContactId = ""; // Puts back mContactId to its default value
                            Snackbar.make(mCoordinatorLayout, getString(R.string.no_name_snackbar), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        } else {

                            // The photo is read from the same first row that gave the given name.
                            mPhotoThumbnailUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));

                            if (mPhotoThumbnailUri != null) {
                                try (InputStream inputStream = getContentResolver().openInputStream(Uri.parse(mPhotoThumbnailUri))) {
                                    Bitmap bitmapPicture = BitmapFactory.decodeStream(inputStream);
                                    ImageView toolbarBackground = (ImageView) findViewById(R.id.bgheader);
                                    toolbarBackground.setImageBitmap(bitmapPicture);
                                } catch (IOException e) {
                                    Log.i(DEBUG_TAG, "FileNotFoundException");
                                }
                            }
                        }
                        cursor.close();
                    }
                    break;

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // App indexing uses the same Action in onStart and onStop so that the start and end calls
        // match.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Form Page",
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
                "Form Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.bririra.childscreen/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermission = true;
                    // The permission was granted but the permission is made for the picker
                    // The picker is launched
                    if(mPermissionPicker){
                        // Cleared before launching so that a later grant does not open the picker
                        // a second time.
                        mPermissionPicker = false;
                        startPicker();
                    }
                }
                else {
                    Snackbar.make(mCoordinatorLayout,getString(R.string.permission_rationale_snackbar),Snackbar.LENGTH_LONG).setAction("OK",null).show();
                }
                return;
            }
        }
    }

    /**
     * Displays a dialog that confirms whether the child has to be overrided with the given name
     */
    private void showNameConfirmationDialog() {
        // Creates and shows a confirmation dialog to override the recorded child
        AlertDialog.Builder builder = new AlertDialog.Builder(FormChildActivity.this);
        builder.setTitle(getString(R.string.dialog_override_title));
        builder.setMessage(getString(R.string.dialog_override_message));
        // OK button to override the recorded child
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Erases the child recorded with the same given name
                        Child childSameName = mDBHandler.getRecordedChildFromGivenName(mGivenName);
                        if (childSameName != null) {
                            mDBHandler.deleteChild(childSameName);
                        }
                        // Writes the form values into mExistingChild, so mExistingChild must
                        // already point at the record being kept.
                        updateChild();

                        //Sends RESULT_OK back to the Main activity so that the cursor can be updated
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                });
        // Cancel button
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Does nothing but close the dialog
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Loads the stored record for mGivenName into the fields and sets mExistingChild, which later
     * saves update.
     */
    private void fillForm() {

        mExistingChild = mDBHandler.getChildFromGivenName(mGivenName);

        EditText timeWeekdaysEdit = (EditText) findViewById(R.id.timeWeekdays);
        EditText timeWeekendEdit = (EditText) findViewById(R.id.timeWeekend);
        EditText timeVacationEdit = (EditText) findViewById(R.id.timeVacation);
        CheckBox transferCheckbox = (CheckBox) findViewById(R.id.checkBoxTransfer);

        // The stored contact id is kept as text; 0 for a child typed in by hand gives "0", not an
        // empty string.
        mContactId = Integer.toString(mExistingChild.getContactId());
        mPhotoThumbnailUri = mExistingChild.getPhotoThumbnailUri();

        // This fires the text watcher, which clears the contact id and photo URI set just above.
        mGivenNameEdit.setText(mGivenName);
        if (timeWeekdaysEdit != null) {
            timeWeekdaysEdit.setText(Integer.toString(mExistingChild.getTimeWeekdays()));
        }
        if ((timeWeekendEdit != null) && mExistingChild.getTimeWeekend() != DBHandler.TIME_NOT_APPLICABLE) {
            timeWeekendEdit.setText(Integer.toString(mExistingChild.getTimeWeekend()));
        }
        if ((timeVacationEdit != null) && mExistingChild.getTimeVacation() != DBHandler.TIME_NOT_APPLICABLE) {
            timeVacationEdit.setText(Integer.toString(mExistingChild.getTimeVacation()));
        }
        Bitmap bitmapPicture;

        if (mExistingChild.getTimeTransfer() == DBHandler.TIME_TRANSFER_OK){
            transferCheckbox.setChecked(true);
        } else {
            transferCheckbox.setChecked(false);
        }
        // If a name was entered before, a contact image is displayed with initials of the name and a
        // background colour which changes depending on the given name
        if (!mGivenNameEdit.getText().toString().equals("")) {
            // Creates a picture representing the first letter of the name in round shape
            bitmapPicture = ScreenTimeListCursorAdapter.getInitialPicture(getApplicationContext(), mGivenNameEdit.getText().toString()).getBitmap();
        }
        // Otherwise, a blank contact image is displayed
        else {
            // Sets the picture of the button
            bitmapPicture = BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact_picture);
        }

        // Sets the picture on the button
        ImageView toolbarBackground = (ImageView) findViewById(R.id.bgheader);
        toolbarBackground.setImageBitmap(bitmapPicture);
    }

    /**
     * Checks if the permission to write contacts was granted or not
     */
    private void checkPermission(){

        // Below Android M, permissions are granted at install time, so only the flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
            // If the access was denied previously
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                Snackbar.make(mCoordinatorLayout, getString(R.string.permission_rationale_snackbar), Snackbar.LENGTH_LONG)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // If app is not built for M or above, the snackbar only shows up to inform the permission were denied
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS},
                                            PERMISSIONS_REQUEST_WRITE_CONTACTS);
                                }
                            }
                        })
                        .show();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS},
                        PERMISSIONS_REQUEST_WRITE_CONTACTS);
            }
        }
        else{
            mPermission = true;
        }
    }

    /**
     * Does nothing until mPermission is true; the result arrives in onActivityResult under
     * CONTACT_PICKER_RESULT.
     */
    private void startPicker(){
        if (mPermission) {
            //Creates an Intent to pick a contact
            Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(i, CONTACT_PICKER_RESULT);
        }
    }

    /**
     * Fills the form with data of the contact corresponding to mContactId
     */
    private void fillFormFromContact() {

        // Runs only for a linked contact and with permission, so a record typed in by hand keeps
        // its stored values.
        if (!mContactId.equals("") && mPermission) {

            if (mContactId != null) {
                Uri.Builder b = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, mContactId).buildUpon();

                b.appendPath(ContactsContract.Contacts.Entity.CONTENT_DIRECTORY);
                Uri contactUri = b.build();
                String[] projection = {ContactsContract.Contacts.Entity.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.Contacts.Entity.MIMETYPE, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
                String where = ContactsContract.Contacts.Entity.MIMETYPE + " = ?";
                String[] selectionArg = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                String sortOrder = ContactsContract.Contacts.Entity.RAW_CONTACT_ID + " ASC";

                Cursor cursor = getContentResolver().query(contactUri, projection, where, selectionArg, sortOrder);

                int givenNameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                int photoIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);

                if (cursor.moveToFirst()) {
                    mGivenName = cursor.getString(givenNameIdx);

                    if (mGivenName == null){
                        mGivenName = "";
                    }
                    // setText clears the photo URI through the text watcher, so the URI is read
                    // from the cursor afterwards.
                    mGivenNameEdit.setText(mGivenName);
                    mPhotoThumbnailUri = cursor.getString(photoIdx);
                }
                cursor.close();

                // If the contact has a picture, it is displayed
                if (mPhotoThumbnailUri != null) {
                    Bitmap bitmapPicture;
                    try (InputStream inputStream = getContentResolver().openInputStream(Uri.parse(mPhotoThumbnailUri))) {
                        bitmapPicture = BitmapFactory.decodeStream(inputStream);
                        ImageView toolbarBackground = (ImageView) findViewById(R.id.bgheader);
                        toolbarBackground.setImageBitmap(bitmapPicture);
                    } catch (IOException e) {
                        Log.e(DEBUG_TAG, "FileNotFoundException");
                    }

                }
                // Otherwise, an image representing the first letter of the contact name
                // in a coloured circle is generated
                else {
                    // Sets the picture on the button
                    Bitmap bitmapPicture = ScreenTimeListCursorAdapter.getInitialPicture(getApplicationContext(), mGivenNameEdit.getText().toString()).getBitmap();
                    ImageView toolbarBackground = (ImageView) findViewById(R.id.bgheader);
                    toolbarBackground.setImageBitmap(bitmapPicture);
                }

            }

            // A contact without a given name is unlinked, and the user is told with a snackbar.
            if (mGivenName.length() == 0) {
                mContactId = "";

                Snackbar.make(mCoordinatorLayout, getString(R.string.no_name_snackbar), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }
    }


    /**
     * Copies the form values into mExistingChild, resets the money fields to 0, "" and 0, and
     * writes the record back.
     */
    private void updateChild(){
        mExistingChild.setGivenName(mGivenName);
        mExistingChild.setTimeWeekdays(mTimeWeekdays);
        mExistingChild.setTimeWeekend(mTimeWeekend);
        mExistingChild.setTimeVacation(mTimeVacation);
        mExistingChild.setTimeTransfer(mTimeTransfer);
        mExistingChild.setMoneyAmount(0);
        mExistingChild.setMoneyPeriod("");
        mExistingChild.setMoneyDate(0);
        mExistingChild.setPhotoThumbnailUri(mPhotoThumbnailUri);
        mDBHandler.updateChild(mExistingChild);
    }
}
