/*
 * Keeps a list of children's screen time in step with the database: each refresh queries all
 * children and swaps the new cursor into the adapter. Refreshes come from onResume and from a
 * local broadcast receiver that is registered only between onResume and onPause. Updates therefore
 * arrive only while the fragment is visible, and the query on resume covers what was missed.
 */
package com.bririra.childscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Fragment showing one screen time row per child; it refreshes on resume and on every minute
 * broadcast of ScreenTimeService.
 */
public class ScreenTime extends Fragment {

    private static final String PREF_KEY_SCREEN_TIME_TUTORIAL = "screen_time_tutorial";

    private DBHandler mDBHandler;
    private ScreenTimeListCursorAdapter mScreenTimeListCursorAdapter;
    /**
     * A single final instance, since unregisterReceiver must get the same object that was
     * registered.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showChildren();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.screen_time, container, false);
        mDBHandler = DBHandler.getInstance(getContext());
        // onResume gives the adapter its cursor
        mScreenTimeListCursorAdapter = new ScreenTimeListCursorAdapter(getContext(),
                R.layout.list_screen_time, null, 0);
        ((ListView) v.findViewById(R.id.listViewScreenTime)).setAdapter(mScreenTimeListCursorAdapter);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        showChildren();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mReceiver, new IntentFilter(Constants.ST_SERVICE_RESULT));

        // FormChildActivity turns the tutorial on when the first child is added
        if (PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(PREF_KEY_SCREEN_TIME_TUTORIAL, false)) {
            // Unlike MainActivity's tutorial flags, this one defaults to false, so the tutorial
            // shows only after the flag is stored as true.
            startActivity(new Intent(getContext(), TutorialScreenTimeActivity.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    private void showChildren() {
        // changeCursor closes the previous cursor, so each refresh leaves only the new one open.
        mScreenTimeListCursorAdapter.changeCursor(mDBHandler.getAllChildrenInCursor());
    }
}
