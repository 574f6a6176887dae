/*
 * Blinks Radio102495's current-time view: shows it (0, VISIBLE) or hides it keeping its layout
 * space (4, INVISIBLE) by blinkVisible, then flips that flag.
 */
package com.mivorio.dev491009.app476806;

final class ToggleVisibilityTask
implements Runnable {
    final Radio102495 radio;

    ToggleVisibilityTask(Radio102495 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
