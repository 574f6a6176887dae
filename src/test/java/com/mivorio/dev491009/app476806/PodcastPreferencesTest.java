/*
 * Stores a play mode in the default shared preferences, then reaches the preferences screen the
 * way a person does, through the settings item of the default options menu inflated on the
 * launcher. The started intent builds the screen. Its play mode list must show the stored value's
 * label and hand the value back as a PlayerType.
 */
package com.mivorio.dev491009.app476806;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The preferences screen, opened by the settings item of the screens' default menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void settingsItemOpensThePreferencesWithTheStoredPlayMode() {
        StationListActivity launcher = Robolectric.setupActivity(StationListActivity.class);
        // Stored before the screen opens, so the list starts on this value; commit writes it
        // synchronously.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString("DEFAULT_PLAY_MODE", "LIVE_STREAM").commit();
        MenuBuilder menu = new MenuBuilder(launcher);
        new MenuInflater(launcher).inflate(R.menu.default_options_menu, menu);

        // handleMenuItem returns true for an item it handled, and it starts the preferences
        // activity that is picked up next.
        assertTrue(MenuHelper.handleMenuItem(launcher, menu.findItem(R.id.settings)));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class, started).setup().get();
        ListPreference playMode = (ListPreference) screen.findPreference("DEFAULT_PLAY_MODE");
        // The summary shows the entry's label, not the stored name LIVE_STREAM.
        assertEquals("Live stream", playMode.getSummary());
        assertEquals(PlayerType.LIVE_STREAM, PodcastPreferences.getDefaultPlayMode(screen));

        // Choosing another mode stores its PlayerType name and shows it.
        playMode.setValue("ASSET");
        assertEquals("Bundled file", playMode.getSummary());
        // The new value is read back through getDefaultPlayMode as ASSET.
        assertEquals(PlayerType.ASSET, PodcastPreferences.getDefaultPlayMode(screen));
    }
}
