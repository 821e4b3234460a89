/*
 * Runs the daily update the way the daily alarm does, by calling AlarmReceiver.onReceive with
 * ALL_CHILDREN as "_id". The first test saves each child's used time, runs the update, and checks
 * the reset counters, the carry-over and the report written to the logbook. The second test starts
 * two children's sessions from MainActivity's play buttons and moves one start back in time. It
 * then checks that the open session is reported once and restarted at the update. Each child on
 * screen must get exactly one alarm under its own id, and pausing a child after the update must
 * cancel only that child's alarm.
 */
package com.bririra.childscreen;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily update, as the midnight alarm starts it through AlarmReceiver.
 */
public class DailyUpdateTest extends AppTest {

    private void runDailyUpdate() {
        // Calls the receiver directly with the intent the daily alarm carries.
        new AlarmReceiver().onReceive(app, new Intent().putExtra("_id", DBHandler.ALL_CHILDREN));
    }

    @Test
    public void reportsTheDayCarriesOverWhenAskedAndResetsTheCounters() {
        // Ann has 30 minutes with carry-over and has used 20, so 10 are left; Bob has used 40 of
        // his 30, with no carry-over.
        Child carried = addChild("Ann", 30, 30, DBHandler.NO_CHILD, 1);
        carried.setTimeElapsed(20 * MINUTE);
        db.updateChild(carried);
        Child notCarried = addChild("Bob", 30, 30, DBHandler.NO_CHILD, 0);
        notCarried.setTimeElapsed(40 * MINUTE);
        db.updateChild(notCarried);

        runDailyUpdate();

        carried = db.getChild(carried.getId());
        assertEquals(0, carried.getTimeElapsed());
        // Ann's 10 unused minutes become her time left, so tomorrow's allowance is 30 + 10 = 40.
        assertEquals(10 * MINUTE, carried.getTimeLeft());
        assertEquals(40 * MINUTE, db.getTimeOfTheDay(carried));
        notCarried = db.getChild(notCarried.getId());
        assertEquals(0, notCarried.getTimeElapsed());
        // Bob's 10-minute overrun is not carried, so his time left goes back to 0.
        assertEquals(0, notCarried.getTimeLeft());
        // One report event is written per child, so the report text matches two events.
        assertEquals(2, db.getFilteredEventsInCursor(DBHandler.ALL_CHILDREN, Long.MIN_VALUE,
                Long.MAX_VALUE, app.getString(R.string.screen_time_report)).getCount());
        // Bob's report includes the minutes he used, 40.
        assertEquals(1, db.getFilteredEventsInCursor(notCarried.getId(), Long.MIN_VALUE,
                Long.MAX_VALUE, "40 min").getCount());
    }

    @Test
    public void childrenOnScreenCountTheOpenSessionOnceAndEachIsArmedAgainUnderItsOwnId() {
        // Ann starts with 10 minutes already used; Bob starts with none.
        Child ann = addChild("Ann", 30, 30, DBHandler.NO_CHILD, 0);
        ann.setTimeElapsed(10 * MINUTE);
        db.updateChild(ann);
        Child bob = addChild("Bob", 40, 40, DBHandler.NO_CHILD, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.listViewScreenTime);
        // Row 0 is Ann and row 1 is Bob, and each click starts that child's session.
        list.getAdapter().getView(0, null, list).findViewById(R.id.playPause).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.playPause).performClick();
        ann = db.getChild(ann.getId());
        // Moving Ann's start 20 minutes back makes her open session 20 minutes long at the time of
        // the update.
        ann.setT0(ann.getT0() - 20 * MINUTE);
        db.updateChild(ann);

        runDailyUpdate();

        // Ann's report shows 10 + 20 = 30 minutes, so the open session is counted once.
        assertEquals(1, db.getFilteredEventsInCursor(ann.getId(), Long.MIN_VALUE, Long.MAX_VALUE,
                app.getString(R.string.screen_time_report) + " 30 min").getCount());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (int id : new int[] { ann.getId(), bob.getId() }) {
            Child child = db.getChild(id);
            // Time used since the update (now minus T0, plus elapsed) is under a minute, so both
            // the open session and the counter were restarted at the update.
            long usedSinceUpdate = System.currentTimeMillis() - child.getT0() + child.getTimeElapsed();
            assertTrue(usedSinceUpdate < MINUTE);
            int armed = 0;
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
                // Alarms are matched to a child by the "_id" extra of their PendingIntent.
                if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("_id", 0) == id) {
                    armed++;
                    // The request code equals the child id, so each child's PendingIntent is
                    // distinct and re-arming one does not replace another's.
                    assertEquals(id, shadowOf(alarm.operation).getRequestCode());
                    // The alarm fires when the child's new session runs out: its start time plus
                    // today's allowance.
                    assertEquals(child.getT0() + db.getTimeOfTheDay(child), alarm.getTriggerAtMs());
                }
            }
            assertEquals(1, armed);
        }

        // Pausing Ann after midnight cancels the alarm that the update armed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.playPause).performClick();
        assertNull(childAlarm(ann.getId()));
        assertNotNull(childAlarm(bob.getId()));
    }
}
