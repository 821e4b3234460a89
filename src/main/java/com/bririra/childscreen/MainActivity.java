/*
 * Builds the start screen: a ViewPager of two tabs linked to a TabLayout, a page listener that
 * opens the logbook tutorial, a first-run tutorial check, the daily alarm and a menu that starts
 * the other screens. Every onCreate checks the tutorial preferences again and arms the daily alarm
 * again. The alarm is replaced rather than stacked, because it reuses one PendingIntent.
 */
package com.bririra.childscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Calendar;

/**
 * Start screen: the screen time tab (0) and the logbook tab (1), the menu to the other screens,
 * the tutorials and the daily update alarm. The "tab" extra picks the tab shown first.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Both tutorial flags are read with a default of true, so each tutorial shows until its
     * preference is stored as false elsewhere.
     */
    private static final String PREF_KEY_FIRST_TIME_TUTORIAL = "first_time_tutorial";
    private static final String PREF_KEY_LOG_TUTORIAL = "log_tutorial";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The order of the titles sets the tab positions: 0 is screen time and 1 is the logbook,
        // which the listener and the "tab" extra rely on.
        CharSequence[] titles = {getString(R.string.screen_time), getString(R.string.logbook)};
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new TabAdapter(this, getSupportFragmentManager(), titles, 2));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The logbook tutorial shows when the logbook tab is reached
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                if (position == 1 && sharedPref.getBoolean(PREF_KEY_LOG_TUTORIAL, true)) {
                    startActivity(new Intent(MainActivity.this, TutorialLogActivity.class));
                }
            }
        });
        // This is called after the listener is added, so opening straight on tab 1 also passes
        // through onPageSelected. A missing extra gives tab 0, the current item, so no page change
        // is dispatched.
        viewPager.setCurrentItem(getIntent().getIntExtra("tab", 0));

        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(PREF_KEY_FIRST_TIME_TUTORIAL, true)) {
            startActivity(new Intent(this, TutorialFirstTimeActivity.class));
        }

        scheduleDailyUpdate();
    }

    /**
     * Arms a repeating alarm from the next midnight that makes AlarmReceiver run the daily update.
     * Children's alarms use the child id as request code, so this one takes ALL_CHILDREN and
     * replaces none of them.
     */
    private void scheduleDailyUpdate() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra(DBHandler.KEY_ID, DBHandler.ALL_CHILDREN);
        // With flags 0, the same request code and the same receiver, this returns the existing
        // PendingIntent, and setRepeating on it cancels the earlier alarm, so repeated onCreate
        // calls keep a single daily alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, DBHandler.ALL_CHILDREN, intent, 0);

        // Example: at 15:40 the fields clear to today's 00:00:00.000, and adding one day gives
        // tomorrow's midnight. Exactly at midnight it also gives the next one, never the present
        // instant.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DATE, 1);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item starts its screen and returns true to consume the click; other items go
        // to the superclass.
        switch (item.getItemId()) {
            case R.id.action_children:
                startActivity(new Intent(this, ChildProfile.class));
                return true;
            case R.id.action_vacations:
                startActivity(new Intent(this, VacationActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
