/*
 * Each run shows or hides the owner's current-time view according to blinkVisible, then flips that
 * flag so that repeated runs alternate.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class BlinkIndicatorTask2 implements Runnable {
    final Radio102529 radio;
    
    BlinkIndicatorTask2(Radio102529 owner) {
        this.radio = owner;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
                    
            // The flag flips only when the view exists, so a null view leaves the blink phase as
            // it was.
            radio.blinkVisible = !radio.blinkVisible;
        }                    
    }
}
