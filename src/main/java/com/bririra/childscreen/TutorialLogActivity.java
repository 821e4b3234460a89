/*
 * Shows the log tutorial full screen with the action bar hidden, and a tap on its root layout
 * finishes it. On creation it puts false under its preference key.
 */
package com.bririra.childscreen;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

public class TutorialLogActivity extends AppCompatActivity {

    private static final String PREF_KEY_LOG_TUTORIAL = "log_tutorial";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_log);

        getSupportActionBar().hide();

        RelativeLayout background = (RelativeLayout) findViewById(R.id.activity_tutorial_log);
        // Stored on creation instead of on dismissal, so backing out still records it; commit
        // writes the value synchronously.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(PREF_KEY_LOG_TUTORIAL, false).commit();
        //click listener
        background.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }
}
