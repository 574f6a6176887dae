package com.mivorio.dev491009.app476806;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows ads on a screen. The app has no ad service: its provider (NoOpAdHelper) shows none.
 */
public abstract class AdProvider {

    /**
     * Whether ads are shown at all.
     */
    protected abstract boolean isEnabled();

    /**
     * Width of the ad, in pixels.
     */
    protected abstract int getAdWidth();

    /**
     * Height of the ad, in pixels.
     */
    protected abstract int getAdHeight();

    /**
     * Prepares the provider for this activity; false when it does not.
     */
    public abstract boolean initialize(Activity activity);

    /**
     * Shows an ad in adViewGroup, coming from direction; false when none is shown.
     */
    public abstract boolean show(Activity activity, ViewGroup adViewGroup, SwipeDirection direction);

    /**
     * Attaches the ad to the activity's content; false when it is not attached.
     */
    protected abstract boolean attach(Activity activity, View content);
}
