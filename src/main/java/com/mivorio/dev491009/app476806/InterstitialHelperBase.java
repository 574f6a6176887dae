/*
 * Keeps process-wide static state about audio that an ad paused. Every screen shares one copy
 * instead of holding it per instance.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;

/**
 * What an interstitial ad paused, kept until the ad is closed (InterstitialAdListener resumes it).
 */
abstract class InterstitialHelperBase {
    /**
     * The context the ad was shown from; null when no ad is showing.
     */
    static Context pendingContext;

    /**
     * Set when showing the ad paused the audio.
     */
    static boolean audioPausedForAd;

    /**
     * Set when audio was playing when the ad was shown.
     */
    static boolean wasPlaying;

    /**
     * The track that was paused for the ad, to be played again when it closes.
     */
    static AudioItem pausedItem;

    /**
     * The ad no longer holds the audio.
     */
    static void restoreAudio(Context context) {
        // Only audioPausedForAd is cleared. pendingContext, wasPlaying and pausedItem keep their
        // values until something else sets them.
        audioPausedForAd = false;
    }
}
