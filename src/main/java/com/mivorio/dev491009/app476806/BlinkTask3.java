/*
 * Flips the time view between visible (0) and invisible (4, keeping its layout space) on each run,
 * with blinkVisible as the phase; a null view leaves the phase unchanged.
 */
package com.mivorio.dev491009.app476806;

final class BlinkTask3 implements Runnable {

    final Radio102543 radio;

    BlinkTask3(Radio102543 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.timeView != null) {
            if (radio.blinkVisible) {
                radio.timeView.setVisibility(0);
            } else {
                radio.timeView.setVisibility(4);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
