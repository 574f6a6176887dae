package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Blink runnable that toggles the current time view on and off
 */
final class BlinkRunnableAlt implements Runnable {
    private final Radio102551 radio;

    BlinkRunnableAlt(Radio102551 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            // Each call shows or hides the view and flips blinkVisible, so successive calls
            // alternate. It does not repost itself.
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
