/*
 * Runs AlarmReceiver.onReceive directly for a child who went on screen 30 minutes ago with 30
 * minutes allowed. It then checks the database, the logbook, the posted notification, the
 * stop-timer service start, and whether the shadow media player and vibrator were used. The second
 * test flips the notification switches through the settings screen and shows that they govern only
 * sound and vibration.
 */
package com.bririra.childscreen;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.SwitchPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A child's time is up: AlarmReceiver with the child's "_id", as the notification settings say.
 */
public class AlarmReceiverTest extends AppTest {
    private final List<MediaPlayer> mPlayers = new ArrayList<>();
    private Child mChild;

    @Before
    public void playAnySound() {
        // Every data source reports a 1000 ms duration and a 0 preparation delay, so whichever
        // ringtone the receiver picks can be prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Gives the ring stream a non-zero volume for the receiver's sound.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        mChild = addChild("Ann", 30, 30, DBHandler.NO_CHILD, 0);
        mChild.setOnScreen(DBHandler.ON_SCREEN);
        // Setting T0 30 minutes back makes the elapsed time equal the 30-minute allowance, the 30
        // * MINUTE asserted after the alarm.
        mChild.setT0(System.currentTimeMillis() - 30 * MINUTE);
        db.updateChild(mChild);
    }

    private void timeIsUp() {
        // Clearing the players and resetting the vibrator lets each call's checks see only that
        // call's effects, which matters when a test calls it twice.
        mPlayers.clear();
        ShadowVibrator.reset();
        new AlarmReceiver().onReceive(app, new Intent().putExtra("_id", mChild.getId()));
    }

    private boolean soundPlayed() {
        // Runs the posted main-looper tasks first, so playback started asynchronously is visible.
        idle();
        for (MediaPlayer player : mPlayers) {
            if (player.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    private boolean vibrated() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification("ScreenTimeNotif", mChild.getId());
    }

    @Test
    public void timeIsUpTakesTheChildOffScreenLogsNotifiesAndStopsTheTimer() {
        timeIsUp();

        Child child = db.getChild(mChild.getId());
        assertEquals(DBHandler.OFF_SCREEN, child.getOnScreen());
        assertEquals(30 * MINUTE, child.getTimeElapsed());
        assertEquals(app.getString(R.string.screen_time_ended), lastEvent());
        // Tapping the notification opens MainActivity on tab 0; the default of -1 tells a missing
        // extra apart from tab 0.
        Intent opens = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(0, opens.getIntExtra("tab", -1));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(Constants.ACTION.STOPTIMER_ACTION, stop.getAction());
        assertEquals(mChild.getId(), stop.getIntExtra("_id", 0));
        assertTrue(soundPlayed());
        assertTrue(vibrated());
    }

    @Test
    public void settingsScreenTurnsSoundAndVibrationOff() {
        // open skips the tutorial that MainActivity starts and builds the SettingsActivity that
        // the menu asked for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = open(SettingsActivity.class);
        assertNotNull(settings.findPreference("notifications_new_event_ringtone"));
        SwitchPreference notifications = (SwitchPreference) settings.findPreference("notifications_new_event");
        SwitchPreference vibrate = (SwitchPreference) settings.findPreference("notifications_new_event_vibrate");

        // setChecked saves the preference, and the receiver reads it on its next call. The event
        // and the notification still appear with sound and vibration off.
        notifications.setChecked(false);
        timeIsUp();
        assertEquals(app.getString(R.string.screen_time_ended), lastEvent());
        assertNotNull(notification());
        assertFalse(soundPlayed());
        assertFalse(vibrated());

        notifications.setChecked(true);
        vibrate.setChecked(false);
        timeIsUp();
        assertTrue(soundPlayed());
        assertFalse(vibrated());
    }
}
