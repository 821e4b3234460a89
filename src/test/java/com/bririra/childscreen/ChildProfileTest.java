package com.bririra.childscreen;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The children list, opened from MainActivity's menu.
 */
public class ChildProfileTest extends AppTest {

    private static String name(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.givenNameChild);
    }

    @Test
    public void listsByNameAndTapEditsFabAddsLongPressDeletes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_children);
        ChildProfile profile = open(ChildProfile.class);
        open(TutorialListActivity.class);
        ListView list = (ListView) profile.findViewById(R.id.listView);
        assertEquals(app.getString(R.string.first_child_hint), name(list, 0));

        Child zoe = addChild("Zoe", 30, 30, 30, 0);
        addChild("Adam", 30, 30, 30, 0);
        Intent intent = new Intent(app, ChildProfile.class);
        ActivityController<ChildProfile> controller = Robolectric.buildActivity(ChildProfile.class, intent).setup();
        list = (ListView) controller.get().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Adam", name(list, 0));
        assertEquals("Zoe", name(list, 1));

        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, zoe.getId());
        assertEquals("Zoe", shadowOf(app).getNextStartedActivity().getStringExtra("given_name"));
        controller.get().findViewById(R.id.fabAddChild).performClick();
        assertEquals("", shadowOf(app).getNextStartedActivity().getStringExtra("given_name"));

        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, zoe.getId());
        confirm();
        assertNull(db.getChild(zoe.getId()));
        assertEquals(DBHandler.DELETED_CHILD, db.getRecordedChild(zoe.getId()).getDeleted());
        assertEquals(1, list.getAdapter().getCount());
    }
}
