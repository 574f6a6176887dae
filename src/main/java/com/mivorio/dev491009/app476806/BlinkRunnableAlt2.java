/*
 * Toggles the visibility of the current-time view of the Radio102499 instance on every run, giving
 * a blink when it is run repeatedly; run does not schedule itself again.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class BlinkRunnableAlt2 implements Runnable {
    final Radio102499 radio;

    BlinkRunnableAlt2(final Radio102499 radio){
        this.radio = radio;
    }

    @Override
    public final void run() {
        // A missing time view skips both the visibility change and the flag flip, so the next run
        // starts from the same phase.
        if (radio.timeCurrentView != null)
        {
            if ( radio.blinkVisible ) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping blinkVisible makes visible and invisible alternate on successive runs.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
