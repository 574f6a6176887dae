/*
 * Shows or hides the screen's current-time view on each run, so posting it repeatedly makes the
 * time blink.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class BlinkTask2 implements Runnable {
    final Radio102537 radio;
    
    BlinkTask2(Radio102537 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if (this.radio.currentTimeView == null)
            return;
        if (this.radio.blinkVisible)
            this.radio.currentTimeView.setVisibility(View.VISIBLE);
        else
            this.radio.currentTimeView.setVisibility(View.INVISIBLE);
        // Flipping the shared flag after applying it makes the next run do the opposite.
        this.radio.blinkVisible = !this.radio.blinkVisible;
    }
}
