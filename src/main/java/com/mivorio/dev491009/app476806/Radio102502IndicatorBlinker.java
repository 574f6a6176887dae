package com.mivorio.dev491009.app476806;

import android.view.View;

final class Radio102502IndicatorBlinker implements Runnable {

    final Radio102502 radio;

    Radio102502IndicatorBlinker(Radio102502 radio) {
        this.radio = radio;
    }

    // Toggles the time view's visibility on each run so it blinks.
    @Override
    public final void run() {
        // Does nothing while the view is absent, and blinkVisible is not flipped then.
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flip makes consecutive runs alternate visible and invisible.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
