package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, which makes the time blink.
 */
final class BlinkTask4 implements Runnable {
    final Radio102554 radio;

    BlinkTask4(final Radio102554 a) {
        super();
        this.radio = a;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // blinkVisible holds the next visibility to apply. It flips only while the view
            // exists.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
