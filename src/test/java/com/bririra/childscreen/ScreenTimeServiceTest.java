package com.bririra.childscreen;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenTimeServiceTest extends AppTest {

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

        controller.withIntent(timer(Constants.ACTION.STOPTIMER_ACTION, 1)).startCommand(0, 3);
        assertFalse(service.isStoppedBySelf());

        controller.withIntent(timer(Constants.ACTION.STOPTIMER_ACTION, 2)).startCommand(0, 4);
        assertTrue(service.isStoppedBySelf());
        assertTrue(service.isForegroundStopped());
    }
}
