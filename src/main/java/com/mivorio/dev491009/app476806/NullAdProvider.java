/*
 * Implements AdProvider with no ads: showAd, shouldShowAd, shouldShowAdView and isReady each
 * return false whatever they are given, and the ad width and height are both 0.
 */
package com.mivorio.dev491009.app476806;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdProvider extends AdProvider {
    @Override
    public final boolean showAd(Activity activity, ViewGroup finalVideoLayout, SwitchDirection direction) {
        // False reports that no ad was shown; the layout and direction are left untouched.
        return false;
    }
    
    @Override
    public final boolean shouldShowAd(Activity activity) {
        return false;
    }
    
    @Override
    protected final boolean shouldShowAdView(Activity activity, View adStub) {
        return false;
    }
    
    @Override
    protected final boolean isReady() {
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
