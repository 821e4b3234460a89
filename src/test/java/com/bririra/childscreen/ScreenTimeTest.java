/*
 * Drives MainActivity's screen time list with Robolectric by clicking the buttons of its first
 * row. After each click it checks the stored child, the child's alarm, the action of the next
 * started service and the last logged event text. Time on screen is simulated by moving the
 * child's start time T0 back and saving it, so the test never waits. The second test adds a child
 * through the menu and form screens, then adds another directly to the database and sends a local
 * broadcast that should refresh the list.
 */
package com.bririra.childscreen;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen time tab of MainActivity: one row per child and its buttons.
 */
public class ScreenTimeTest extends AppTest {
    /**
     * Each test assigns this before calling row() or click(), which both read it.
     */
    private ListView mList;

    private View row() {
        // A null convertView makes the adapter build a new view for position 0, so reads and
        // clicks act on a row made at that moment.
        return mList.getAdapter().getView(0, null, mList);
    }

    private void click(int button) {
        row().findViewById(button).performClick();
    }

    private void assertServiceAction(String action) {
        // getNextStartedService takes the oldest started-service intent off Robolectric's queue,
        // so each call checks the next start in order.
        assertEquals(action, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void playPauseResetAndEndTimeTheChild() {
        int id = addChild("Zoe", 30, DBHandler.NO_CHILD, DBHandler.NO_CHILD, 0).getId();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mList = (ListView) main.findViewById(R.id.listViewScreenTime);
        assertEquals("30", text(row(), R.id.remainingTime));

        click(R.id.playPause);
        Child child = db.getChild(id);
        assertEquals(DBHandler.ON_SCREEN, child.getOnScreen());
        // The alarm is set for the full allowance after the start, so T0 plus 30 minutes.
        assertEquals(child.getT0() + 30 * MINUTE, childAlarm(id).getTriggerAtMs());
        assertServiceAction(Constants.ACTION.STARTTIMER_ACTION);
        assertEquals(app.getString(R.string.screen_time_started), lastEvent());

        // Ten minutes on screen, then pause
        child.setT0(child.getT0() - 10 * MINUTE);
        // With T0 moved 10 minutes back, the row shows 30 − 10 = 20 remaining without real time
        // passing.
        db.updateChild(child);
        assertEquals("20", text(row(), R.id.remainingTime));
        click(R.id.playPause);
        child = db.getChild(id);
        assertEquals(DBHandler.OFF_SCREEN, child.getOnScreen());
        // Integer division by MINUTE drops the few milliseconds the test itself takes.
        assertEquals(10, child.getTimeElapsed() / MINUTE);
        assertNull(childAlarm(id));
        assertServiceAction(Constants.ACTION.STOPTIMER_ACTION);
        assertEquals(app.getString(R.string.screen_time_paused), lastEvent());
        assertEquals("10", text(row(), R.id.elapsedTime));

        click(R.id.playPause);
        assertEquals(app.getString(R.string.screen_time_resumed), lastEvent());
        // Start resets elapsed time to 0 and leaves the child off screen with no alarm, even
        // though play had just resumed.
        click(R.id.start);
        assertEquals(0, db.getChild(id).getTimeElapsed());
        assertEquals(DBHandler.OFF_SCREEN, db.getChild(id).getOnScreen());
        assertNull(childAlarm(id));
        assertEquals(app.getString(R.string.screen_time_restarted), lastEvent());

        // End charges the full 30 minutes, so the row shows 0 remaining.
        click(R.id.end);
        assertEquals(30 * MINUTE, db.getChild(id).getTimeElapsed());
        assertEquals(app.getString(R.string.screen_time_cancelled), lastEvent());
        assertEquals("0", text(row(), R.id.remainingTime));
        // With nothing left, play must leave the child off screen.
        click(R.id.playPause);
        assertEquals(DBHandler.OFF_SCREEN, db.getChild(id).getOnScreen());
    }

    @Test
    public void firstChildShowsInTheListWithTheTutorialAndTheServiceBroadcastRefreshes() {
        // The controller is kept so the activity can later be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        mList = (ListView) main.findViewById(R.id.listViewScreenTime);
        assertEquals(0, mList.getAdapter().getCount());

        shadowOf(main).clickMenuItem(R.id.action_children);
        open(ChildProfile.class).findViewById(R.id.fabAddChild).performClick();
        FormChildActivity form = open(FormChildActivity.class);
        ((EditText) form.findViewById(R.id.name)).setText("Zoe");
        form.findViewById(R.id.fabSaveChild).performClick();
        // The list count is checked only after pause and resume cycle the activity.
        controller.pause().resume();
        assertEquals(1, mList.getAdapter().getCount());
        open(TutorialScreenTimeActivity.class);

        addChild("Adam", 30, DBHandler.NO_CHILD, DBHandler.NO_CHILD, 0);
        // LocalBroadcastManager delivers through a handler, so the looper must run before the
        // count is read.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Constants.ST_SERVICE_RESULT));
        idle();
        assertEquals(2, mList.getAdapter().getCount());
    }
}
