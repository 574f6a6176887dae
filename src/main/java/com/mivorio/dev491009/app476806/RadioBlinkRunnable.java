package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Each run flips timeCurrentView visibility, using blinkVisible as the toggle; skipped while the
 * view is null.
 */
final class RadioBlinkRunnable implements Runnable {

    final Radio102567 radio;

    RadioBlinkRunnable(Radio102567 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
