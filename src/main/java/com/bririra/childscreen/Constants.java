/*
 * Shared keys: intent actions for starting and stopping the screen-time service's timer, the
 * foreground notification id, and action names for service time updates and pocket-money days.
 */
package com.bririra.childscreen;

public class Constants {
    public interface ACTION {
        String MAIN_ACTION = "com.bririra.screentimeservice.action.main";
        String STARTTIMER_ACTION = "com.bririra.screentimeservice.action.starttimer";
        String STOPTIMER_ACTION = "com.bririra.screentimeservice.action.stoptimer";
    }

    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 101;
    }

    public static final String ST_SERVICE_RESULT = "com.bririra.childscreen.STService.TIME_UPDATE_PROCESSED";
    public static final String PM_ALARM_RESULT = "com.bririra.childscreen.PMAlarm.POCKET_MONEY_DAY";
}
