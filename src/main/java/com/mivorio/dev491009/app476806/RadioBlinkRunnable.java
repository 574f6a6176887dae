package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Each run flips timeCurrentView visibility, using unusedFlag as the toggle; skipped while the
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
            if (radio.unusedFlag) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.unusedFlag = !radio.unusedFlag;
        }
    }
}
