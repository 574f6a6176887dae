package com.mivorio.dev491009.app476806;

import android.view.View;

final class RadioIndicatorBlinker implements Runnable {

    final Radio102501 radio;

    RadioIndicatorBlinker(Radio102501 radio) {
        this.radio = radio;
    }

    // Toggles the time view's visibility on each run so it blinks.
    @Override
    public final void run() {
        // Does nothing while the view is absent, and blinkVisible is not flipped then.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flip makes consecutive runs alternate visible and invisible.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
