package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, which makes the time blink.
 */
final class AltBlinkTask implements Runnable {
    final Radio102555 radio;

    AltBlinkTask(final Radio102555 a) {
        super();
        this.radio = a;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // blinkVisible holds the next visibility to apply. It flips only while the view exists.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
