/*
 * Shows a full-screen first-run tutorial with the action bar hidden and closes it when the user
 * taps anywhere on its root layout. It stores false under its preference key as soon as the screen
 * is created.
 */
package com.bririra.childscreen;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

public class TutorialFirstTimeActivity extends AppCompatActivity {

    private static final String PREF_KEY_PROFILE_FIRST_TIME = "first_time_tutorial";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_first_time);

        getSupportActionBar().hide();
        RelativeLayout background = (RelativeLayout) findViewById(R.id.activity_tutorial_first_time);

        // The flag is written at creation, before any tap, so it is stored even if the user leaves
        // with the back button; commit writes it synchronously.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(PREF_KEY_PROFILE_FIRST_TIME, false).commit();
        //click listener
        background.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                finish();
            }
        });
        
    }
}
