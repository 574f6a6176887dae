package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Blink runnable that toggles the current time view on and off
 */
final class BlinkRunnable2 implements Runnable {
    private final Radio102549 radio;

    BlinkRunnable2(Radio102549 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // Each call shows or hides the view and flips blinkVisible, so successive calls
            // alternate. It does not repost itself.
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
