/*
 * Opens FormEventActivity the way the logbook does, or directly with an event's "_id". It checks
 * that empty text is refused with a snackbar and that the child picked in the spinner is saved
 * with the event. Editing must keep the stored date, and an event whose child was later deleted
 * must stay with that child. The spinner has two entries before the children, so position 2 is the
 * first child.
 */
package com.bririra.childscreen;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The event form, opened by the logbook's button (new event) or by a tap on an event.
 */
public class FormEventActivityTest extends AppTest {

    private FormEventActivity fromLogbook() {
        // The "tab" extra 1 opens MainActivity on the logbook, whose add button starts the form.
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.fabAddEvent).performClick();
        return open(FormEventActivity.class);
    }

    @Test
    public void emptyTextShowsTheSnackbarAndSavesNothing() {
        FormEventActivity form = fromLogbook();
        form.findViewById(R.id.eventSave).performClick();

        assertEquals(app.getString(R.string.fill_event), snackbar(form));
        // The form stays open when nothing was saved.
        assertFalse(form.isFinishing());
        assertEquals(0, db.getAllEventsInCursor().getCount());
    }

    @Test
    public void addsAnEventForAChildThenEditsItsTextKeepingItsDate() {
        Child zoe = addChild("Zoe", 30, 30, 30, 0);
        FormEventActivity form = fromLogbook();
        ((Spinner) form.findViewById(R.id.childSpinner)).setSelection(2);
        ((EditText) form.findViewById(R.id.logEdit)).setText("Homework done");
        form.findViewById(R.id.eventSave).performClick();
        assertTrue(form.isFinishing());
        // This is the first event saved in the empty database, so it has id 1.
        Event event = db.getEvent(1);
        assertEquals(zoe.getId(), event.getChildId());
        assertEquals("Homework done", event.getEventLog());

        // The date is moved three days back straight in db, so the edit below shows whether saving
        // keeps the stored date or takes the current time.
        db.updateEvent(new Event(1, event.getDate() - 3 * 24 * 60 * MINUTE, zoe.getId(), "Homework done"));
        Intent intent = new Intent(app, FormEventActivity.class).putExtra("_id", 1);
        form = Robolectric.buildActivity(FormEventActivity.class, intent).setup().get();
        assertEquals("Zoe", ((Spinner) form.findViewById(R.id.childSpinner)).getSelectedItem());
        ((EditText) form.findViewById(R.id.logEdit)).setText("Homework checked");
        form.findViewById(R.id.eventSave).performClick();
        Event edited = db.getEvent(1);
        assertEquals("Homework checked", edited.getEventLog());
        // The edit kept the date set three days back.
        assertEquals(event.getDate() - 3 * 24 * 60 * MINUTE, edited.getDate());

        // Zoe is removed in the children list; her event is edited again and stays hers.
        db.deleteChild(db.getChild(zoe.getId()));
        form = Robolectric.buildActivity(FormEventActivity.class, intent).setup().get();
        // The deleted child is still shown as the event's child, and saving keeps her id on the
        // event.
        assertEquals("Zoe", ((Spinner) form.findViewById(R.id.childSpinner)).getSelectedItem());
        ((EditText) form.findViewById(R.id.logEdit)).setText("Homework graded");
        form.findViewById(R.id.eventSave).performClick();
        assertEquals("Homework graded", db.getEvent(1).getEventLog());
        assertEquals(zoe.getId(), db.getEvent(1).getChildId());
    }

    @Test
    public void eventWithNoChildPickedIsForNone() {
        FormEventActivity form = fromLogbook();
        ((EditText) form.findViewById(R.id.logEdit)).setText("Family movie night");
        form.findViewById(R.id.eventSave).performClick();
        // With no child picked in the spinner, the event is saved with NO_CHILD.
        assertEquals(DBHandler.NO_CHILD, db.getEvent(1).getChildId());
    }
}
