/*
 * Drives ScreenTimeService with start commands whose action starts or stops a timer for the child
 * in "_id". The first test shows the service stays in the foreground while any timer runs and
 * stops itself once the last one stops. A restart with a null intent also makes it stop, using
 * that call's start id. The second test takes the periodic task queued by the start command from
 * the private mExecutor field by reflection and runs it by hand. Each run sends a local broadcast;
 * once the child has used more than the allowance, the run also marks the child off screen and
 * stops the service. Destroying the service shuts the executor down.
 */
package com.bririra.childscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenTimeServiceTest extends AppTest {

    /**
     * Builds a start or stop command for one child's timer.
     */
    private static Intent timer(String action, int childId) {
        return new Intent(action).putExtra("_id", childId);
    }

    @Test
    public void runsInTheForegroundUntilTheLastTimerStops() {
        ServiceController<ScreenTimeService> controller = Robolectric.buildService(ScreenTimeService.class,
                timer(Constants.ACTION.STARTTIMER_ACTION, 1)).create().startCommand(0, 1);
        controller.withIntent(timer(Constants.ACTION.STARTTIMER_ACTION, 2)).startCommand(0, 2);
        ShadowService service = shadowOf(controller.get());
        assertEquals(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, service.getLastForegroundNotificationId());

        // Child 2's timer is still running, so stopping child 1's leaves the service up.
        controller.withIntent(timer(Constants.ACTION.STOPTIMER_ACTION, 1)).startCommand(0, 3);
        assertFalse(service.isStoppedBySelf());

        controller.withIntent(timer(Constants.ACTION.STOPTIMER_ACTION, 2)).startCommand(0, 4);
        assertTrue(service.isStoppedBySelf());
        assertTrue(service.isForegroundStopped());

        // Restarted by the system with a null intent, it has no timer and stops.
        ScreenTimeService restarted = Robolectric.buildService(ScreenTimeService.class).create().get();
        // A null intent names no timer, so the service stops itself with that call's start id, 5.
        restarted.onStartCommand(null, 0, 5);
        assertEquals(5, shadowOf(restarted).getStopSelfId());
    }

    @Test
    public void minuteTaskBroadcastsAndStopsTheServiceOnceTheTimeIsUsed() throws Exception {
        Child child = addChild("Ann", 30, 30, DBHandler.NO_CHILD, 0);
        ServiceController<ScreenTimeService> controller = Robolectric.buildService(ScreenTimeService.class,
                timer(Constants.ACTION.STARTTIMER_ACTION, child.getId())).create().startCommand(0, 1);
        // The field is read by name, so renaming mExecutor in the service breaks this test.
        Field executorField = ScreenTimeService.class.getDeclaredField("mExecutor");
        executorField.setAccessible(true);
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) executorField.get(controller.get());
        // peek takes the queued task without removing it, so it can be run twice below.
        Runnable minuteTask = executor.getQueue().peek();
        List<Intent> broadcasts = new ArrayList<>();
        // Collects every ST_SERVICE_RESULT broadcast, so the test can count one per run of the
        // task.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(Constants.ST_SERVICE_RESULT));

        minuteTask.run();
        // LocalBroadcastManager delivers through the main looper, so the count is read after
        // idling it.
        idle();
        assertEquals(1, broadcasts.size());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // 31 minutes used is more than Ann's 30, and she is saved as on screen, so the next run
        // ends her session.
        child.setTimeElapsed(31 * MINUTE);
        child.setOnScreen(DBHandler.ON_SCREEN);
        db.updateChild(child);
        minuteTask.run();
        idle();
        assertEquals(2, broadcasts.size());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // The run that found the time used up sets the child off screen in db.
        assertEquals(DBHandler.OFF_SCREEN, db.getChild(child.getId()).getOnScreen());

        controller.destroy();
        // Destroying the service shuts down the executor that held the task.
        assertTrue(executor.isShutdown());
    }
}
