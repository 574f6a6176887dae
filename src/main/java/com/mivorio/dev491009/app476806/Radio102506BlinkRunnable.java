/*
 * Toggles timeCurrentView between visible and invisible on each run, without rescheduling itself.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class Radio102506BlinkRunnable implements Runnable {
    final Radio102506 radio;

    Radio102506BlinkRunnable(Radio102506 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            // blinkVisible holds the state to apply on this run and is flipped afterward, so true
            // shows the view and leaves false.
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
