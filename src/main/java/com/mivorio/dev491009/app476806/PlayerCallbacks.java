/*
 * Declares two hooks: releasing player resources, and binding to an activity's root view.
 */
package com.mivorio.dev491009.app476806;

import android.app.Activity;
import android.view.View;

public interface PlayerCallbacks {
    void releasePlayerResources();

    void bindPlayerView(Activity activity, View rootView);
}
