/*
 * Maps among station indexes, screen class names and station names, and sets up the action bar
 * that station screens share. getThemeId recovers an index from a screen's class. applyTheme and
 * updateActionBar turn an index into the bar's title. handleMenuItem handles the home and settings
 * items every screen has.
 */
package com.mivorio.dev491009.app476806;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The stations' screens and names, and the action bar's common items. A station's index is the
 * place of its screen in SCREENS and of its name in R.array.station_names.
 */
public final class MenuHelper {
    /**
     * The station screens' class names, relative to the app's package.
     */
    private static final String[] SCREENS = {
            "Radio102495",
            "Radio102496",
            "Radio102497",
            "Radio102498",
            "Radio102499",
            "Radio102500",
            "Radio102501",
            "Radio102502",
            "Radio102503",
            "Radio102504",
            "Radio102505",
            "Radio102506",
            "Radio102507",
            "Radio102508",
            "Radio102509",
            "Radio102510",
            "Radio102511",
            "Radio102512",
            "Radio102513",
            "Radio102514",
            "Radio102515",
            "Radio102516",
            "Radio102517",
            "Radio102518",
            "Radio102519",
            "Radio102520",
            "Radio102521",
            "Radio102523",
            "Radio102524",
            "Radio102525",
            "Radio102526",
            "Radio102529",
            "Radio102530",
            "Radio102531",
            "Radio102532",
            "Radio102533",
            "Radio102534",
            "Radio102535",
            "Radio102536",
            "Radio102537",
            "Radio102538",
            "Radio102539",
            "Radio102540",
            "Radio102541",
            "Radio102542",
            "Radio102543",
            "Radio102544",
            "Radio102545",
            "Radio102546",
            "Radio102547",
            "Radio102548",
            "Radio102549",
            "Radio102551",
            "Radio102552",
            "Radio102554",
            "Radio102555",
            "Radio102557",
            "Radio102558",
            "Radio102559",
            "Radio102560",
            "Radio102561",
            "Radio102562",
            "Radio102564",
            "Radio102565",
            "Radio102567",
            "Radio102568",
            "Radio102569",
            "Radio102570",
            "Radio102571"
    };

    /**
     * Holds only static members, so no instance is ever made.
     */
    private MenuHelper() {
    }

    /**
     * The screen's class name of the station at this index, relative to the app's package.
     */
    public static String getScreenName(int index) {
        // An index outside 0 to 68 throws ArrayIndexOutOfBoundsException; for example, index 0
        // gives "Radio102495".
        return SCREENS[index];
    }

    /**
     * The station index of a station screen, or -1 for any other context.
     */
    public static int getThemeId(Context context) {
        // Matching is by simple class name, so a subclass of a station screen, which has its own
        // name, yields -1.
        String name = context.getClass().getSimpleName();
        // A linear scan over all 69 names; for example, an activity of class Radio102497 yields 2.
        for (int i = 0; i < SCREENS.length; i++) {
            if (SCREENS[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The station's name at this index.
     */
    public static String getTitle(Context context, int index) {
        // The resource array must hold a name for every screen index, else a valid index can throw
        // ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.station_names)[index];
    }

    /**
     * A station screen's action bar: the home icon (0 keeps the app's), enabled as a button that
     * leads home; showHomeAsUp adds the "up" mark beside it.
     */
    public static void setupActionBar(ActionBar actionBar, boolean showHomeAsUp, int iconRes) {
        if (iconRes != 0) {
            actionBar.setIcon(iconRes);
        }
        // showHomeAsUp only toggles the up mark; the home button is enabled in every case.
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Titles the action bar with the station's name; an index of no station (-1) leaves it.
     */
    public static void applyTheme(Context context, ActionBar actionBar, int index) {
        // The bound check lets -1 from getThemeId, or any out-of-range index such as 69, pass
        // without effect.
        if (index >= 0 && index < SCREENS.length) {
            actionBar.setTitle(getTitle(context, index));
        }
    }

    /**
     * Applies the station's name and home button again, e.g. when its screen comes back.
     */
    public static void updateActionBar(ActionBar actionBar, int index) {
        if (actionBar != null) {
            // The themed context is used only to read the station names; a null action bar skips
            // all of this.
            applyTheme(actionBar.getThemedContext(), actionBar, index);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * The action bar's home leads back to the station list, the settings item opens the
     * preferences; other items are not handled here.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent home = new Intent(activity, StationListActivity.class);
            // With CLEAR_TOP, an existing station list in the task comes to the front and the
            // screens above it are finished, instead of a new copy being stacked.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityLauncher.startIntent(activity, home);
            return true;
        }
        if (item.getItemId() == R.id.settings) {
            ActivityLauncher.startIntent(activity, new Intent(activity, PodcastPreferences.class));
            return true;
        }
        // Returning false leaves the item to the caller or the framework.
        return false;
    }
}
