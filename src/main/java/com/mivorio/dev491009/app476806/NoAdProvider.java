/*
 * An AdProvider that never shows ads. It reports itself unavailable and gives a zero width and
 * height. Its attach, initialize and load calls all return false and never touch the activity or
 * the views passed in.
 */
package com.mivorio.dev491009.app476806;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdProvider extends AdProvider {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final int getAdWidth() {
        return 0;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }

    @Override
    protected final boolean attachAdView(Activity activity, View ad) {
        return false;
    }

    @Override
    public final boolean initialize(Activity activity) {
        return false;
    }

    @Override
    public final boolean loadAd(Activity activity, ViewGroup target, SwipeDirection direction) {
        return false;
    }
}
