/*
 * Ad provider that answers false to every capability check, loads nothing, returns false from
 * loadAd and reports a 0 by 0 ad size.
 */
package com.mivorio.dev491009.app476806;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad provider that never shows anything.
 */
public final class NullAdHandler extends AdProvider {

    @Override
    protected final boolean canShowBanner() {
        return false;
    }

    @Override
    public final boolean canShowInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected final boolean canShowOnView(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean loadAd(Activity activity, ViewGroup adContainer, SwipeDirection direction) {
        // The activity, container and swipe direction are ignored.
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
}
