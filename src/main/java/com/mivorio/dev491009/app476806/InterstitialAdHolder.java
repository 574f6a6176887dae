package com.mivorio.dev491009.app476806;

/**
 * Owner of one interstitial ad, told by InterstitialAdListener how its ad's life goes. The app has
 * no ad service (Google's ad library is not rebuilt), so no holder is made.
 */
abstract class InterstitialAdHolder {
    /**
     * The ad library's interstitial while one is loaded; null once it is closed or failed.
     */
    Object interstitialAd;

    /**
     * The ad was closed.
     */
    abstract void onClosed();

    /**
     * A load ended, loaded or not.
     */
    abstract void onLoadFinished();

    /**
     * A load failed.
     */
    abstract void onLoadFailed();
}
