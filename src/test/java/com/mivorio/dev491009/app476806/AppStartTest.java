/*
 * Robolectric test that builds the launcher and prints its title and every row. It then checks the
 * station count and that tapping row 1 asks to start Radio102496's screen.
 */
package com.mivorio.dev491009.app476806;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as a person sees it; also the README's start command, which prints what the
 * launcher's screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherListsTheStationsAndOpensTheChosenOne() {
        StationListActivity launcher = Robolectric.setupActivity(StationListActivity.class);
        ListView list = launcher.getListView();
        // The printed text is the title line followed by each row indented by two spaces.
        StringBuilder screen = new StringBuilder(launcher.getTitle() + "\n");
        for (int i = 0; i < list.getCount(); i++) {
            screen.append("  ").append(list.getItemAtPosition(i)).append('\n');
        }
        System.out.print(screen);

        assertEquals(69, list.getCount());
        assertEquals("Radio 102496", list.getItemAtPosition(1));
        // Choosing a station opens its screen.
        shadowOf(list).performItemClick(1);
        assertEquals(Radio102496.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
