/*
 * Has fewer callbacks than the library class.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad library class of this name (the library and an ad service are not
 * rebuilt): only the callbacks the app overrides, each doing nothing.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
