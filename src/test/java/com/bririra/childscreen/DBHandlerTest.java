/*
 * Checks DBHandler's rules against a real database: how much screen time a child gets today, the
 * colour position among names, soft deletion and the event filters. Each test adds children
 * through addChild with the name, weekday, weekend and vacation minutes, and the carry-over flag,
 * in that order, as the assertions show. It then queries db directly. Allowances come back in
 * milliseconds, so expected values are written as minutes times MINUTE. Tests that depend on the
 * date read the real clock and work out the expected value the same way.
 */
package com.bririra.childscreen;

import android.database.Cursor;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules the jobs rest on: the day's allowance, the colour position, soft delete and the
 * logbook filters.
 */
public class DBHandlerTest extends AppTest {

    /**
     * Reads the day of the week from the default Calendar, the same clock the allowance is
     * computed from, so the expected minutes match whichever day the test runs.
     */
    private static boolean isWeekend() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /**
     * Builds a time change for a child, effective between start and end, worth the given minutes
     * (negative takes time away), and stores it.
     */
    private void addTimeChange(int childId, long start, long end, int minutes) {
        TimeChange timeChange = new TimeChange();
        timeChange.setChildId(childId);
        timeChange.setDateStart(start);
        timeChange.setDateEnd(end);
        timeChange.setValue(minutes);
        db.addTimeChange(timeChange);
    }

    @Test
    public void timeOfTheDayTakesWeekdayOrWeekendMinutes() {
        Child both = addChild("Ann", 30, 45, DBHandler.NO_CHILD, 0);
        Child weekdaysOnly = addChild("Bob", 30, DBHandler.NO_CHILD, DBHandler.NO_CHILD, 0);

        assertEquals((isWeekend() ? 45 : 30) * MINUTE, db.getTimeOfTheDay(both));
        assertEquals(30 * MINUTE, db.getTimeOfTheDay(weekdaysOnly));
    }

    @Test
    public void vacationMinutesApplyOnlyInsideAVacationAndWhenSet() {
        Child child = addChild("Ann", 30, 30, 90, 0);
        Child noVacationTime = addChild("Bob", 30, 30, DBHandler.NO_CHILD, 0);
        long now = System.currentTimeMillis();
        // This vacation starts an hour from now, so today is not inside it and Ann still gets her
        // 30 weekday minutes.
        db.addVacation(new Vacation(0, now + 60 * MINUTE, now + 120 * MINUTE));
        assertEquals(30 * MINUTE, db.getTimeOfTheDay(child));

        // This vacation spans now, so Ann's 90 vacation minutes replace the weekday ones.
        db.addVacation(new Vacation(0, now - 60 * MINUTE, now + 60 * MINUTE));
        assertEquals(90 * MINUTE, db.getTimeOfTheDay(child));
        // Bob has NO_CHILD as vacation minutes, so he keeps his 30 minutes even inside the
        // vacation.
        assertEquals(30 * MINUTE, db.getTimeOfTheDay(noVacationTime));
    }

    @Test
    public void carryOverCountsOnlyWithTheBoxOn() {
        Child carried = addChild("Ann", 30, 30, DBHandler.NO_CHILD, 1);
        // The time left is set on the object without updateChild, because getTimeOfTheDay reads it
        // from the Child passed in. With the box on, 30 - 10 = 20 minutes; with it off the deficit
        // is ignored and 30 remain.
        carried.setTimeLeft(-10 * MINUTE);
        Child notCarried = addChild("Bob", 30, 30, DBHandler.NO_CHILD, 0);
        notCarried.setTimeLeft(-10 * MINUTE);

        assertEquals(20 * MINUTE, db.getTimeOfTheDay(carried));
        assertEquals(30 * MINUTE, db.getTimeOfTheDay(notCarried));
    }

    @Test
    public void timeChangesAddUpInsideTheirStrictBoundsForTheirChildOnly() {
        Child child = addChild("Ann", 30, 30, DBHandler.NO_CHILD, 0);
        Child other = addChild("Bob", 30, 30, DBHandler.NO_CHILD, 0);
        long now = System.currentTimeMillis();
        // Of the four changes, only the first two cover now: +15 starting a minute ago and -5
        // starting at DATE_MAX_PAST. The +100 starting in 10 minutes and the +100 that ended a
        // minute ago are left out, so 30 + 15 - 5 = 40.
        addTimeChange(child.getId(), now - MINUTE, now + 60 * MINUTE, 15);
        addTimeChange(child.getId(), DBHandler.DATE_MAX_PAST, now + 60 * MINUTE, -5);
        addTimeChange(child.getId(), now + 10 * MINUTE, now + 60 * MINUTE, 100);
        addTimeChange(child.getId(), now - 60 * MINUTE, now - MINUTE, 100);

        assertEquals(40 * MINUTE, db.getTimeOfTheDay(child));
        assertEquals(30 * MINUTE, db.getTimeOfTheDay(other));
    }

    @Test
    public void initialPositionCountsEarlierNamesOfTheSameInitial() {
        // Anna is added before Adam, yet Adam gets 0 and Anna 1. The position counts the
        // same-initial names that sort earlier, not the order in which they were added.
        Child anna = addChild("Anna", 30, 30, 30, 0);
        Child adam = addChild("Adam", 30, 30, 30, 0);
        Child bob = addChild("Bob", 30, 30, 30, 0);

        assertEquals(0, db.getInitialPosition(adam));
        assertEquals(1, db.getInitialPosition(anna));
        assertEquals(0, db.getInitialPosition(bob));
        // A null child gets position 0 rather than an error.
        assertEquals(0, db.getInitialPosition(null));
    }

    @Test
    public void deletedChildLeavesTheActiveListsButStaysRecorded() {
        Child child = addChild("Ann", 30, 30, 30, 0);
        // Deleting only flags the child: the active lookups by id, by name and in the full list
        // stop finding it, while the recorded lookups still return it marked DELETED_CHILD.
        db.deleteChild(child);

        assertNull(db.getChild(child.getId()));
        assertNull(db.getChildFromGivenName("Ann"));
        assertEquals(0, db.getAllChildren().size());
        assertEquals(DBHandler.DELETED_CHILD, db.getRecordedChild(child.getId()).getDeleted());
        assertEquals(1, db.getAllRecordedChildren().size());
        // An id that was never stored gives null from the recorded lookup too.
        assertNull(db.getRecordedChild(child.getId() + 1));
    }

    @Test
    public void filteredEventsFollowChildDatesAndKeyword() {
        db.addEvent(new Event(0, 1000, 1, "Zoe's game"));
        db.addEvent(new Event(0, 2000, 2, "Adam's game"));
        db.addEvent(new Event(0, 3000, 1, "Zoe reads"));

        // ALL_CHILDREN, the widest date range and an empty keyword turn every filter off, so all
        // three events match.
        assertEquals(3, count(db.getFilteredEventsInCursor(DBHandler.ALL_CHILDREN, Long.MIN_VALUE, Long.MAX_VALUE, "")));
        assertEquals(2, count(db.getFilteredEventsInCursor(1, Long.MIN_VALUE, Long.MAX_VALUE, "")));
        // The dates 2000 and 3000 both count, so both range ends are inclusive.
        assertEquals(2, count(db.getFilteredEventsInCursor(DBHandler.ALL_CHILDREN, 2000, 3000, "")));
        // The keyword contains an apostrophe and still matches only "Zoe's game", so it is matched
        // as plain text.
        assertEquals(1, count(db.getFilteredEventsInCursor(1, Long.MIN_VALUE, Long.MAX_VALUE, "Zoe's")));
        // The unfiltered cursor lists the newest event first, so its first row has date 3000, the
        // latest one added.
        Cursor newestFirst = db.getAllEventsInCursor();
        newestFirst.moveToFirst();
        assertEquals(3000, newestFirst.getLong(newestFirst.getColumnIndex(DBHandler.KEY_DATE)));
        newestFirst.close();
    }

    /**
     * Reads the row count and closes the cursor, so each filter call above leaves no cursor open.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
