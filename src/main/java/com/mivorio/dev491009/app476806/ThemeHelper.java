/*
 * Resolves a drawable name to its id at run time through Resources.getIdentifier in the app's own
 * package, so callers must handle a 0 result.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;

/**
 * Looks up the app's art by name, e.g. the action bar's home icon "button_grid".
 */
public class ThemeHelper {

    /**
     * The id of the app's drawable with this name, or 0 when there is none.
     */
    public int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
