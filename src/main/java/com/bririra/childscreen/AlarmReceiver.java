package com.bririra.childscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Handles an alarm for one child's screen time running out, or the daily update when the extra
 * "_id" is DBHandler.ALL_CHILDREN.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //Get Child's _id involved in the Alarm
        int childId = intent.getIntExtra("_id", 0);
        //The special id triggers the daily update instead of a child's alarm
        if (childId == DBHandler.ALL_CHILDREN) {
            // The daily update takes the context only; no child is loaded, no event is logged and
            // no timer is stopped on this path.
            DBHandler.dailyUpdate(context);
        } else {
            DBHandler dBHandler = DBHandler.getInstance(context);
            // A missing "_id" extra reads as 0, so the lookup then asks for child 0.
            Child child = dBHandler.getChild(childId);
            //Update child info and add event to the database
            //If they exceeded their time, we have to do this
            child.setTimeElapsed(dBHandler.getTimeOfTheDay(child));
            // The child is marked off screen before saving, so the stored row no longer counts
            // them as watching.
            child.setOnScreen(DBHandler.OFF_SCREEN);
            dBHandler.updateChild(child);
            String screenTimeEndedMessage = context.getString(R.string.screen_time_ended);
            Calendar c = Calendar.getInstance();
            // The event is stamped with the time the alarm arrived, not the time the allowance was
            // reached.
            Event event = new Event(0, c.getTimeInMillis(), child.getId(), screenTimeEndedMessage);
            dBHandler.addEvent(event);

            //Get user's preferences (whether to bring notification vibration and sound)
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            //Get notification setting on events
            boolean check = pref.getBoolean("notifications_new_event", true);
            //If notifications setting is ON
            if (check) {
                //Set up ringtone
                String ringTone = pref.getString("notifications_new_event_ringtone", null);
                Uri ringToneUri;
                // With no saved ringtone preference, the system default notification sound is
                // used.
                if (ringTone == null) {
                    ringToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                } else {
                    ringToneUri = Uri.parse(ringTone);
                }
                Ringtone r = RingtoneManager.getRingtone(context, ringToneUri);
                r.play();

                //If vibration setting is on, vibrate
                boolean vibrate = pref.getBoolean("notifications_new_event_vibrate", true);
                if (vibrate) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates for 500 ms.
                    vibrator.vibrate(500);  //millisec
                }
            }

            //Notify user that child ran out of screen time (even if the app is not on the foreground)
            // Posts the notification whether or not notification sound is enabled; the preference
            // gates only sound and vibration.
            ScreenTimeNotification.notify(context, childId);

            // Sends STOPTIMER_ACTION with the same child id so the service stops counting that
            // child's time.
            Intent stopIntent = new Intent(context, ScreenTimeService.class);
            stopIntent.setAction(Constants.ACTION.STOPTIMER_ACTION);
            stopIntent.putExtra("_id", childId);
            context.startService(stopIntent);
        }
    }
}
