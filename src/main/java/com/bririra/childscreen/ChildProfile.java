/*
 * Lists the stored children in a ListView through a ChildListCursorAdapter fed by a DBHandler
 * cursor, adding one placeholder row with a hint name when no child exists. onCreate builds the
 * adapter and its click listeners once through showChildren, and onResume swaps in a fresh cursor
 * each time the activity comes back, so children added or edited in FormChildActivity appear in
 * the list. A tap opens FormChildActivity with the row's given name, the FAB opens it with an
 * empty name, and a long press looks the child up by name and asks before deleting it. onStart and
 * onStop bracket an App Indexing view action on the client built in onCreate.
 */
package com.bririra.childscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class ChildProfile extends AppCompatActivity {

    /**
     * Request code passed with the edit intent; onActivityResult only reacts to results that carry
     * this code.
     */
    public static final int LIST_MODIFIED = 1;
    /**
     * Preference key for the list tutorial; reading it with a default of true shows the tutorial
     * until some code stores false under this key.
     */
    private static final String PREF_KEY_LIST_TUTORIAL = "list_tutorial";
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private DBHandler mDBHandler;
    private ListView mListView;
    /**
     * Child picked by the latest long press; the delete dialog's OK handler reads it later, so it
     * must be set before the dialog is shown.
     */
    private Child mSelectedChild;
    private CoordinatorLayout mCoordinatorLayout;
    private ChildListCursorAdapter mChildListCursorAdapter;
    private Boolean mPermission;
    /**
     * Client used by the App Indexing API.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mListView = (ListView) findViewById(R.id.listView);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.profile_layout);
        mPermission = false;

        setSupportActionBar(toolbar);
        mDBHandler = DBHandler.getInstance(this);

        //Show the list tutorial unless it was already seen or skipped
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key counts as true, so on a first run the tutorial activity is started on top
        // of this one.
        if (sharedPref.getBoolean(PREF_KEY_LIST_TUTORIAL, true)) {
            Intent intentTutorial = new Intent(this, TutorialListActivity.class);
            startActivity(intentTutorial);
        }

        // Add children through FAB in ChildProfile page
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabAddChild);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), FormChildActivity.class);
                    //Pass an empty name, so that this activity is used to create a new child
                    i.putExtra("given_name", "");
                    startActivity(i);
                }
            });
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must run in onCreate: onResume calls changeCursor on the adapter this creates, and
        // Android always calls onCreate before onResume.
        showChildren();

        // Set up the App Indexing API client
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /*****
     * Descr: Connects the App Indexing client and starts the view action
     ****/
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "ChildProfile Page",
                Uri.parse("http://www.kidtimer.example"),
                Uri.parse("android-app://com.bririra.childscreen/http/www.kidtimer.example")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    /*****
     * Descr: Runs when layout will be rendered on the screen i.e.
     * after showChildren() is executed
     ****/
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Reading: ", "Reading all children..");
        // A new query on every resume picks up rows changed while another activity was in front.
        Cursor rCursor = mDBHandler.getAllChildrenInCursor();
        int rCursorSize = rCursor.getCount();
        Cursor returnCursor = rCursor;
        //If no child exists, prepend a placeholder row so that the user
        // sees that they need to add one
        MatrixCursor fakeCursor = new MatrixCursor(new String[]{"_id",
                "contact_id", "given_name", "thumbnail_uri",
               "time_weekdays", "time_weekend", "time_vacation",
                "time_left", "time_transfer",
                "money_amount", "money_period",
                "money_date", "deleted"});
        // Example: with zero stored children the merged cursor holds one row, the hint, at
        // position 0; with one or more children the plain query cursor is used and no placeholder
        // appears.
        if (rCursorSize == 0) {
            Object[] row = new Object[fakeCursor.getColumnCount()];
            row[fakeCursor.getColumnIndex("_id")] = 0;
            row[fakeCursor.getColumnIndex("contact_id")] = 0;
            row[fakeCursor.getColumnIndex("given_name")] = getString(R.string.first_child_hint);
            row[fakeCursor.getColumnIndex("thumbnail_uri")] = "";
            row[fakeCursor.getColumnIndex("time_weekdays")] = 0;
            row[fakeCursor.getColumnIndex("time_weekend")] = 0;
            row[fakeCursor.getColumnIndex("time_vacation")] = 0;
            row[fakeCursor.getColumnIndex("time_left")] = 0;
            row[fakeCursor.getColumnIndex("time_transfer")] = 0;
            row[fakeCursor.getColumnIndex("money_amount")] = 0;
            row[fakeCursor.getColumnIndex("money_period")] = "";
            // The placeholder stores an empty string in money_date, unlike the 0 used for the
            // other numeric columns.
            row[fakeCursor.getColumnIndex("money_date")] = "";
            // The placeholder counts as an active child.
            row[fakeCursor.getColumnIndex("deleted")] = DBHandler.ACTIVE_CHILD;
            fakeCursor.addRow(row);
            Cursor[] cursors = new Cursor[]{fakeCursor, rCursor};
            returnCursor = new MergeCursor(cursors);
        }

        // Replaces the cursor that showChildren gave the adapter, so the list shows the fresh
        // query.
        mChildListCursorAdapter.changeCursor(returnCursor);

        mChildListCursorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "ChildProfile Page",
                Uri.parse("http://www.kidtimer.example"),
                Uri.parse("android-app://com.bririra.childscreen/http/www.kidtimer.example")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /*****
     * Descr: Shows children in the ChildProfile page
     ****/
    private void showChildren() {
        // Same query and placeholder logic as onResume; the difference is that this method also
        // creates the adapter and attaches both click listeners.
        Cursor rCursor = mDBHandler.getAllChildrenInCursor();
        int rCursorSize = rCursor.getCount();
        Cursor returnCursor = rCursor;
        //If no child exists, prepend a placeholder row so that the user
        // sees that they need to add one
        MatrixCursor fakeCursor = new MatrixCursor(new String[] {"_id",
                "contact_id", "given_name", "thumbnail_uri",
               "time_weekdays", "time_weekend", "time_vacation",
                "time_left", "time_transfer",
                "money_amount", "money_period",
                "money_date", "deleted"});
        if (rCursorSize == 0) {
            Object[] row = new Object[fakeCursor.getColumnCount()];
            row[fakeCursor.getColumnIndex("_id")] = 0;
            row[fakeCursor.getColumnIndex("contact_id")] = 0;
            row[fakeCursor.getColumnIndex("given_name")] = getString(R.string.first_child_hint);
            row[fakeCursor.getColumnIndex("thumbnail_uri")] = "";
            row[fakeCursor.getColumnIndex("time_weekdays")] = 0;
            row[fakeCursor.getColumnIndex("time_weekend")] = 0;
            row[fakeCursor.getColumnIndex("time_vacation")] = 0;
            row[fakeCursor.getColumnIndex("time_left")] = 0;
            row[fakeCursor.getColumnIndex("time_transfer")] = 0;
            row[fakeCursor.getColumnIndex("money_amount")] = 0;
            row[fakeCursor.getColumnIndex("money_period")] = "";
            row[fakeCursor.getColumnIndex("money_date")] = "";
            row[fakeCursor.getColumnIndex("deleted")] = DBHandler.ACTIVE_CHILD;
            fakeCursor.addRow(row);
            Cursor[] cursors = new Cursor[]{fakeCursor, rCursor};
            returnCursor = new MergeCursor(cursors);
        }
        // The last argument is 0, so no adapter flags are set.
        mChildListCursorAdapter = new ChildListCursorAdapter(
                ChildProfile.this,
                R.layout.list_child,
                returnCursor,
                0);
        mListView.setAdapter(mChildListCursorAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads column index 2, which is given_name in the placeholder layout; the name is
                // the only value handed on, and tapping the placeholder passes the hint text as
                // the name.
                String givenName = ((Cursor) parent.getAdapter().getItem(position)).
                        getString(2);
                Intent i = new Intent(getApplicationContext(), FormChildActivity.class);
                i.putExtra("given_name", givenName);
                // Started for a result so that onActivityResult can refresh the list when the form
                // reports RESULT_OK.
                startActivityForResult(i, LIST_MODIFIED);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final String givenName = ((Cursor) parent.getAdapter().getItem(position)).
                        getString(2);
                // The child is found by given name alone, so the name read from the row is the key
                // that links the list to the database record.
                mSelectedChild = mDBHandler.getChildFromGivenName(givenName);
                showDeleteConfirmationDialog();
                // Returning true consumes the long press, so the tap listener does not also open
                // the form.
                return true;
            }
        });
    }

    /**
     * Once you are done with the changes in the Activity, these changes will be propagated
     * back to your list.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent extraIntent) {
        // Cancelled or failed results leave the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ChildProfile.LIST_MODIFIED:
                    // Asks the adapter to redraw from its current cursor; onResume, which runs
                    // after this result is delivered, then swaps in a newly queried cursor.
                    mChildListCursorAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void showDeleteConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChildProfile.this);
        //Build the confirmation alert dialog to ask the user if they want to delete that child
        builder.setTitle(getString(R.string.dialog_delete_child));
        builder.setMessage(getString(R.string.dialog_delete_message));
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User clicked YES button
                mDBHandler.deleteChild(mSelectedChild);
                // After deletion this path swaps in the plain query result and does not add the
                // placeholder row that showChildren and onResume add.
                Cursor rCursor = mDBHandler.getAllChildrenInCursor();
                //Update the view
                mChildListCursorAdapter.changeCursor(rCursor);
                mChildListCursorAdapter.notifyDataSetChanged();
            }
        });
        String negativeText = getString(android.R.string.cancel);
        // Cancel only closes the dialog; nothing in the database or the list changes.
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User clicked NO button
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
