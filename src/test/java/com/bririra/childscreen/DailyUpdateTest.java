package com.bririra.childscreen;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The daily update, as the midnight alarm starts it through AlarmReceiver.
 */
public class DailyUpdateTest extends AppTest {

    private void runDailyUpdate() {
        new AlarmReceiver().onReceive(app, new Intent().putExtra("_id", DBHandler.ALL_CHILDREN));
    }

    @Test
    public void reportsTheDayCarriesOverWhenAskedAndResetsTheCounters() {
        Child carried = addChild("Ann", 30, 30, DBHandler.NO_CHILD, 1);
        carried.setTimeElapsed(20 * MINUTE);
        db.updateChild(carried);
        Child notCarried = addChild("Bob", 30, 30, DBHandler.NO_CHILD, 0);
        notCarried.setTimeElapsed(40 * MINUTE);
        db.updateChild(notCarried);

        runDailyUpdate();

        carried = db.getChild(carried.getId());
        assertEquals(0, carried.getTimeElapsed());
        assertEquals(10 * MINUTE, carried.getTimeLeft());
        assertEquals(40 * MINUTE, db.getTimeOfTheDay(carried));
        notCarried = db.getChild(notCarried.getId());
        assertEquals(0, notCarried.getTimeElapsed());
        assertEquals(0, notCarried.getTimeLeft());
        assertEquals(2, db.getFilteredEventsInCursor(DBHandler.ALL_CHILDREN, Long.MIN_VALUE,
                Long.MAX_VALUE, app.getString(R.string.screen_time_report)).getCount());
        assertEquals(1, db.getFilteredEventsInCursor(notCarried.getId(), Long.MIN_VALUE,
                Long.MAX_VALUE, "40 min").getCount());
    }

    @Test
    public void childOnScreenCountsTheOpenSessionOnceAndIsArmedAgain() {
        Child child = addChild("Ann", 30, 30, DBHandler.NO_CHILD, 0);
        child.setOnScreen(DBHandler.ON_SCREEN);
        child.setT0(System.currentTimeMillis() - 20 * MINUTE);
        db.updateChild(child);

        runDailyUpdate();

        assertEquals(app.getString(R.string.screen_time_report) + " 20 min", lastEvent());
        child = db.getChild(child.getId());
        long usedSinceUpdate = System.currentTimeMillis() - child.getT0() + child.getTimeElapsed();
        assertTrue(usedSinceUpdate < MINUTE);
        assertNotNull(childAlarm(child.getId()));
    }
}
