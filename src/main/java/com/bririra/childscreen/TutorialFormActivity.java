/*
 * Shows the form tutorial full screen with no action bar and finishes on a tap on its root layout.
 * On creation it records false under its key in the default shared preferences.
 */
package com.bririra.childscreen;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

public class TutorialFormActivity extends AppCompatActivity {


    private static final String PREF_KEY_FORM_TUTORIAL = "form_tutorial";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_form);
        getSupportActionBar().hide();

        RelativeLayout background = (RelativeLayout) findViewById(R.id.activity_tutorial_form);
        // Written when the screen opens rather than on the tap, so leaving with back still stores
        // the flag; commit saves it before returning.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(PREF_KEY_FORM_TUTORIAL, false).commit();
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
