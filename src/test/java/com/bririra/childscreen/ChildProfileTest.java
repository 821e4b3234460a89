/*
 * Walks the children list as a user would: from MainActivity's menu to an empty list that shows
 * the hint row. With two children then stored directly in the database, a fresh ChildProfile lists
 * them sorted by name. The test checks that a contact photo stream is closed after binding, that a
 * row tap and the add button start the form with the right given name, and that a confirmed long
 * press marks the child deleted but keeps its record.
 */
package com.bririra.childscreen;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The children list, opened from MainActivity's menu.
 */
public class ChildProfileTest extends AppTest {

    private static String name(ListView list, int position) {
        // getView with no recycled view builds and binds a new row on each call.
        return text(list.getAdapter().getView(position, null, list), R.id.givenNameChild);
    }

    @Test
    public void listsByNameAndTapEditsFabAddsLongPressDeletes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_children);
        ChildProfile profile = open(ChildProfile.class);
        // The list tutorial is started after ChildProfile; open asserts that it was started and
        // consumes it.
        open(TutorialListActivity.class);
        ListView list = (ListView) profile.findViewById(R.id.listView);
        assertEquals(app.getString(R.string.first_child_hint), name(list, 0));

        // Zoe is stored first, but Adam must come first in the list.
        Child zoe = addChild("Zoe", 30, 30, 30, 0);
        Child adam = addChild("Adam", 30, 30, 30, 0);
        // Adam's contact photo is read from a stream that the row must close.
        adam.setPhotoThumbnailUri("content://com.android.contacts/contacts/7/photo");
        db.updateChild(adam);
        // With READ_CONTACTS granted, the row reads Adam's photo from a 4x4 PNG registered for
        // that uri.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final boolean[] photoClosed = {false};
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(adam.getPhotoThumbnailUri()),
                new ByteArrayInputStream(png.toByteArray()) {
                    @Override
                    public void close() {
                        photoClosed[0] = true;
                    }
                });
        Intent intent = new Intent(app, ChildProfile.class);
        // A new activity is built so that its cursor includes the children added above.
        ActivityController<ChildProfile> controller = Robolectric.buildActivity(ChildProfile.class, intent).setup();
        list = (ListView) controller.get().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Adam", name(list, 0));
        assertTrue(photoClosed[0]);
        assertEquals("Zoe", name(list, 1));

        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, zoe.getId());
        // Tapping Zoe passes her given name; the add button passes an empty one.
        assertEquals("Zoe", shadowOf(app).getNextStartedActivity().getStringExtra("given_name"));
        controller.get().findViewById(R.id.fabAddChild).performClick();
        assertEquals("", shadowOf(app).getNextStartedActivity().getStringExtra("given_name"));

        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, zoe.getId());
        confirm();
        // Deletion sets a flag: getChild no longer finds Zoe, getRecordedChild still does and
        // shows DELETED_CHILD, and the list drops her row.
        assertNull(db.getChild(zoe.getId()));
        assertEquals(DBHandler.DELETED_CHILD, db.getRecordedChild(zoe.getId()).getDeleted());
        assertEquals(1, list.getAdapter().getCount());
    }
}
