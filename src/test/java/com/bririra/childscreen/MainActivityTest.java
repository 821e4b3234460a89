/*
 * Checks MainActivity's start screen: two tabs with the pager on the first, an icon as the second
 * tab's title, the first-time tutorial, and a daily alarm armed for ALL_CHILDREN. A "tab" extra of
 * 1 opens the logbook and its tutorial, and each menu item opens its own screen.
 */
package com.bririra.childscreen;

import android.app.AlarmManager;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTwoIconTabsTutorialAndArmsDailyUpdate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(0, pager.getCurrentItem());
        Spanned title = (Spanned) tabs.getTabAt(1).getText();
        // The second tab's title is a Spanned holding one ImageSpan, so it is shown as an icon.
        assertEquals(1, title.getSpans(0, title.length(), ImageSpan.class).length);

        // With a fresh app, the first activity started is the first-time tutorial.
        assertEquals(TutorialFirstTimeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The daily update's alarm is found under the ALL_CHILDREN id.
        ShadowAlarmManager.ScheduledAlarm alarm = childAlarm(DBHandler.ALL_CHILDREN);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Integer division by a day gives 0 only while the trigger is less than a day from now.
        assertEquals(0, (alarm.getTriggerAtMs() - System.currentTimeMillis()) / AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void tabExtraPicksTheLogbookAndItsTutorial() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        open(TutorialLogActivity.class);
    }

    @Test
    public void menuOpensChildrenVacationsAndSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Each menu click must start its screen before the next click.
        shadowOf(activity).clickMenuItem(R.id.action_children);
        open(ChildProfile.class);
        shadowOf(activity).clickMenuItem(R.id.action_vacations);
        open(VacationActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        open(SettingsActivity.class);
    }
}
