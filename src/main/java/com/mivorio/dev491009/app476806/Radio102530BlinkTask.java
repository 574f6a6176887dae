package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Blinks the elapsed time view. blinkVisible holds the visibility to apply on this run and is
 * flipped afterwards.
 */
final class Radio102530BlinkTask implements Runnable {
    Radio102530BlinkTask(Radio102530 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Does nothing while the view is absent.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio102530 radio;
}
