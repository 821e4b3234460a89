/*
 * Tests the vacation screen opened from MainActivity's menu. It adds a vacation row and picks its
 * from and to dates, checking that a field with no date or with a date before the start keeps a
 * background as a mark. It also checks the stored start and end, the child's allowance in
 * MainActivity during the vacation, and deleting by long click and confirmation.
 */
package com.bririra.childscreen;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vacations screen, opened from MainActivity's menu.
 */
public class VacationActivityTest extends AppTest {
    private ListView mList;

    private TextView date(int id) {
        // A new view of row 0 is built on each call, so its text and background match the stored
        // state.
        return (TextView) mList.getAdapter().getView(0, null, mList).findViewById(id);
    }

    private void pick(int id, Calendar day) {
        date(id).performClick();
        pickDate(day);
    }

    /**
     * Milliseconds keep their current value, so callers compare times in whole seconds.
     */
    private static Calendar daysFromToday(int days, int hour, int minute, int second) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, second);
        return day;
    }

    @Test
    public void addsAVacationSetsItsDaysMarksReversedDatesAndDeletes() {
        // Outside a vacation Zoe gets 30 minutes; the assertions below show 90 during one.
        Child zoe = addChild("Zoe", 30, DBHandler.NO_CHILD, 90, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_vacations);
        VacationActivity vacations = open(VacationActivity.class);
        mList = (ListView) vacations.findViewById(R.id.listViewVacation);

        vacations.findViewById(R.id.fabAddVacation).performClick();
        assertEquals(app.getString(R.string.enter_date), date(R.id.dateFrom).getText().toString());
        assertEquals(app.getString(R.string.enter_date), date(R.id.dateTo).getText().toString());
        assertNotNull(date(R.id.dateFrom).getBackground());

        pick(R.id.dateFrom, daysFromToday(-1, 0, 0, 0));
        // The end falls before the start, so dateTo is marked and today is not in a vacation: the
        // allowance stays 30 minutes.
        pick(R.id.dateTo, daysFromToday(-2, 0, 0, 0));
        assertNull(date(R.id.dateFrom).getBackground());
        assertNotNull(date(R.id.dateTo).getBackground());
        assertEquals(30 * MINUTE, db.getTimeOfTheDay(zoe));

        // With the end moved to tomorrow the range is valid and the mark is cleared.
        pick(R.id.dateTo, daysFromToday(1, 0, 0, 0));
        assertNull(date(R.id.dateTo).getBackground());
        Vacation vacation = db.getVacation(1);
        assertEquals(daysFromToday(-1, 0, 0, 0).getTimeInMillis() / 1000, vacation.getVacationStart() / 1000);
        // The start is stored at midnight of its day and the end at 23:59:59 of its day.
        assertEquals(daysFromToday(1, 23, 59, 59).getTimeInMillis() / 1000, vacation.getVacationEnd() / 1000);
        ListView screenTime = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.listViewScreenTime);
        View row = screenTime.getAdapter().getView(0, null, screenTime);
        // Today lies inside the vacation, so the row shows the 90-minute allowance.
        assertEquals("90", text(row, R.id.remainingTime));

        date(R.id.dateFrom).performLongClick();
        confirm();
        assertEquals(0, db.getVacationCount());
        assertNull(db.getVacation(1));
        assertEquals(0, mList.getAdapter().getCount());
    }
}
