/*
 * Opens ScreenTimeChangeActivity from a child's +/- button in MainActivity, or from a time change
 * row in the logbook. The test saves a time change, reloads the children list and checks the
 * remaining minutes, then edits the change through the logbook and checks that it was replaced,
 * not added. The second test starts the form directly for a child on screen and checks that the
 * child's alarm moves to the new end of the allowance.
 */
package com.bririra.childscreen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The time change form, opened by a child's +/- button or by a time change in the logbook.
 */
public class ScreenTimeChangeActivityTest extends AppTest {

    /**
     * Reads the remaining minutes shown in the first child row.
     */
    private static String remaining(ListView list) {
        return text(list.getAdapter().getView(0, null, list), R.id.remainingTime);
    }

    @Test
    public void addsATimeChangeThenEditsItFromTheLogbook() {
        // Weekend and vacation minutes are NO_CHILD, so Zoe has 30 minutes whatever the day.
        addChild("Zoe", 30, DBHandler.NO_CHILD, DBHandler.NO_CHILD, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView screenTime = (ListView) controller.get().findViewById(R.id.listViewScreenTime);
        screenTime.getAdapter().getView(0, null, screenTime).findViewById(R.id.plusMinusScreenTime).performClick();
        ScreenTimeChangeActivity form = open(ScreenTimeChangeActivity.class);

        form.findViewById(R.id.timeChangeSave).performClick();
        assertEquals(app.getString(R.string.fill_time_change), snackbar(form));
        assertFalse(form.isFinishing());

        type(form, R.id.valueEdit, "15");
        type(form, R.id.commentEdit, "good marks");
        form.findViewById(R.id.timeChangeSave).performClick();
        // Pausing and resuming the activity rebuilds the list, which now shows 30 + 15 = 45.
        controller.pause().resume();
        assertEquals("45", remaining(screenTime));
        // The time change is found by the date of the logbook event it created, as both share that
        // date.
        TimeChange timeChange = db.getTimeChangeFromDate(db.getEvent(1).getDate()).get(0);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(timeChange.getDateStart());
        // Hour, minute and second cannot be negative, so a zero sum means the change starts at
        // midnight.
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE) + start.get(Calendar.SECOND));
        // The change ends one second before the next midnight: 86,400,000 - 1,000 ms after its
        // start.
        assertEquals(24 * 60 * MINUTE - 1000, timeChange.getDateEnd() - timeChange.getDateStart());

        Intent toLogbook = new Intent(app, MainActivity.class).putExtra("tab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toLogbook).setup().get();
        ListView log = (ListView) main.findViewById(R.id.listViewLog);
        View row = log.getAdapter().getView(0, null, log);
        // The logbook row text is built from the time_change_log string with the value and the
        // comment.
        assertEquals(app.getString(R.string.time_change_log, 15, "good marks"), text(row, R.id.logEvent));
        log.performItemClick(row, 0, 1);
        form = open(ScreenTimeChangeActivity.class);
        assertEquals("15", text(form.getWindow().getDecorView(), R.id.valueEdit));
        assertEquals("good marks", text(form.getWindow().getDecorView(), R.id.commentEdit));

        // The edit replaces +15 with -10, so 30 - 10 = 20 remain, the event text is rewritten and
        // there is still one time change.
        type(form, R.id.valueEdit, "-10");
        form.findViewById(R.id.timeChangeSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        controller.pause().resume();
        assertEquals("20", remaining(screenTime));
        assertEquals(app.getString(R.string.time_change_log, -10, "good marks"), db.getEvent(1).getEventLog());
        assertEquals(1, db.getTimeChangeFromDate(db.getEvent(1).getDate()).size());
    }

    @Test
    public void childOnScreenIsArmedForTheChangedTime() {
        Child zoe = addChild("Zoe", 30, DBHandler.NO_CHILD, DBHandler.NO_CHILD, 0);
        // The child is saved as on screen with a session starting now, so the save must re-arm her
        // alarm.
        zoe.setOnScreen(DBHandler.ON_SCREEN);
        zoe.setT0(System.currentTimeMillis());
        db.updateChild(zoe);
        Intent intent = new Intent(app, ScreenTimeChangeActivity.class).putExtra("children", zoe.getId());
        ScreenTimeChangeActivity form = Robolectric.buildActivity(ScreenTimeChangeActivity.class, intent).setup().get();

        type(form, R.id.valueEdit, "15");
        form.findViewById(R.id.timeChangeSave).performClick();
        // The new trigger is the session start plus 30 + 15 minutes.
        assertEquals(zoe.getT0() + 45 * MINUTE, childAlarm(zoe.getId()).getTriggerAtMs());
    }
}
