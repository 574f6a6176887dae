/*
 * Handles interstitial ad events for an InterstitialAdHolder. When the ad closes, it drops the
 * holder's ad; if audio was paused for the ad, it restores audio and then either asks AudioService
 * to resume the saved item or clears wasPlaying. It then clears the shared pending context and
 * calls the holder's onClosed. Both a failed load and a successful load report onLoadFinished; a
 * failure also drops the ad and calls onLoadFailed.
 */
package com.mivorio.dev491009.app476806;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialAdHolder holder;

    InterstitialAdListener(InterstitialAdHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAdClosed() {
        this.holder.interstitialAd = null;
        Context hostContext = InterstitialHelperBase.pendingContext;
        if (hostContext != null && InterstitialHelperBase.audioPausedForAd) {
            InterstitialHelperBase.restoreAudio(hostContext);
            if (InterstitialHelperBase.pausedItem != null) {
                Intent startIntent = new Intent("com.mivorio.dev491009.app476806.audio.action.PLAY_IF_PAUSED", null,
                        hostContext, AudioService.class);
                startIntent.putExtra("com.mivorio.dev491009.app476806.extra.AUDIO_ITEM", InterstitialHelperBase.pausedItem);
                hostContext.startService(startIntent);
                // Cleared once the start request is sent, so a later close does not resume the
                // same item again.
                InterstitialHelperBase.pausedItem = null;
            } else {
                InterstitialHelperBase.wasPlaying = false;
            }
        }
        // Cleared on every close, including when no audio was restored or no context was pending.
        InterstitialHelperBase.pendingContext = null;
        this.holder.onClosed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        new StringBuilder().append("onAdFailedToLoad ").append(errorCode).toString();
        this.holder.onLoadFinished();
        this.holder.interstitialAd = null;
        this.holder.onLoadFailed();
    }

    @Override
    public final void onAdLoaded() {
        this.holder.onLoadFinished();
    }
}
