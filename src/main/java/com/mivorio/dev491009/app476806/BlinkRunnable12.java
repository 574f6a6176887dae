/*
 * Each run toggles timeView between visible and invisible, so posting it repeatedly makes the time
 * blink. blinkVisible holds the state for the next run, and nothing happens while timeView is
 * null.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class BlinkRunnable12 implements Runnable {
    final Radio102521 radio;

    BlinkRunnable12(Radio102521 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeView != null) {
            if (radio.blinkVisible) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
