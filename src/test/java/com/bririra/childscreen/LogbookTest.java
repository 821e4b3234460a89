/*
 * Opens MainActivity on the logbook tab and reads the event text from the rows of listViewLog.
 * search picks a spinner entry, types a keyword and taps the search icon. Tests check the child
 * filter, newest-first order, the keyword and from-date filters, and the long press on search that
 * resets them. They also check that tapping an event opens its form and that a confirmed long
 * press deletes the event with its time change. openLogbook must be called before event or search,
 * because it sets the two fields they use.
 */
package com.bririra.childscreen;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The logbook tab of MainActivity.
 */
public class LogbookTest extends AppTest {
    /**
     * Set by openLogbook and replaced each time it runs.
     */
    private MainActivity mMain;
    private ListView mList;

    private void openLogbook() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", 1);
        mMain = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        mList = (ListView) mMain.findViewById(R.id.listViewLog);
    }

    private String event(int position) {
        // Builds a fresh row view, with no view to recycle, for the given position and returns its
        // text.
        return text(mList.getAdapter().getView(position, null, mList), R.id.logEvent);
    }

    private void search(int spinnerPosition, String keyword) {
        ((Spinner) mMain.findViewById(R.id.spinnerChildLog)).setSelection(spinnerPosition);
        ((EditText) mMain.findViewById(R.id.keywordsChildLog)).setText(keyword);
        mMain.findViewById(R.id.searchImageLog).performClick();
    }

    @Test
    public void filterOnAChildShowsThatChildsEventsOnly() {
        Child zoe = addChild("Zoe", 30, 30, 30, 0);
        Child adam = addChild("Adam", 30, 30, 30, 0);
        db.addEvent(new Event(0, 1000, zoe.getId(), "Zoe plays"));
        db.addEvent(new Event(0, 2000, adam.getId(), "Adam plays"));
        openLogbook();

        // The children follow the spinner's two leading entries in name order, so Adam, added
        // second, is at 2 and Zoe at 3.
        search(2, "");
        assertEquals(1, mList.getAdapter().getCount());
        assertEquals("Adam plays", event(0));
        search(3, "");
        assertEquals(1, mList.getAdapter().getCount());
        assertEquals("Zoe plays", event(0));
    }

    @Test
    public void listsNewestFirstFiltersResetsOpensAndDeletes() {
        openLogbook();
        // With no events the list shows one hint row.
        assertEquals(app.getString(R.string.first_event_hint), event(0));

        Child zoe = addChild("Zoe", 30, 30, 30, 0);
        long now = System.currentTimeMillis();
        db.addEvent(new Event(0, now - 3 * 24 * 60 * MINUTE, zoe.getId(), "Zoe reads"));
        db.addEvent(new Event(0, now, zoe.getId(), "Zoe plays"));
        TimeChange timeChange = new TimeChange();
        timeChange.setChildId(zoe.getId());
        timeChange.setDateRecord(now);
        db.addTimeChange(timeChange);
        openLogbook();
        assertEquals("Zoe plays", event(0));
        assertEquals("Zoe reads", event(1));

        search(0, "reads");
        assertEquals(1, mList.getAdapter().getCount());
        mMain.findViewById(R.id.dateFromChildLog).performClick();
        // Today as the from-date leaves out the event from three days ago, so only "Zoe plays"
        // remains.
        pickDate(Calendar.getInstance());
        search(1, "");
        assertEquals(1, mList.getAdapter().getCount());
        assertEquals("Zoe plays", event(0));
        // A long press on search clears the filters, and both events are listed again.
        mMain.findViewById(R.id.searchImageLog).performLongClick();
        assertEquals(2, mList.getAdapter().getCount());

        View row = mList.getAdapter().getView(1, null, mList);
        // Row 1 is the older event, stored first with id 1, so the form opens with "_id" 1.
        mList.performItemClick(row, 1, 1);
        assertEquals(1, open(FormEventActivity.class).getIntent().getIntExtra("_id", 0));

        row = mList.getAdapter().getView(0, null, mList);
        // Long-pressing the newest row, event 2, and confirming deletes the event and the time
        // change recorded at the same moment.
        mList.getOnItemLongClickListener().onItemLongClick(mList, row, 0, 2);
        confirm();
        assertNull(db.getEvent(2));
        assertNull(db.getTimeChangeFromDate(now));
        assertEquals("Zoe reads", event(0));
    }
}
