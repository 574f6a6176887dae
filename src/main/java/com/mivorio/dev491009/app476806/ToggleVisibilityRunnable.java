package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Each run flips timeText between visible and invisible, and blinkVisible holds the next state.
 * Does nothing while timeText is null.
 */
final class ToggleVisibilityRunnable implements Runnable {
    final Radio102524 radio;

    ToggleVisibilityRunnable(Radio102524 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeText != null) {
            if (radio.blinkVisible) {
                radio.timeText.setVisibility(View.VISIBLE);
            } else {
                radio.timeText.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
