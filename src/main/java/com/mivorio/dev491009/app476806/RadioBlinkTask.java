package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Each run flips timeCurrentView visibility, using blinkVisible as the toggle; skipped while the
 * view is null.
 */
final class RadioBlinkTask implements Runnable {

    final Radio102565 radio;

    RadioBlinkTask(Radio102565 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
