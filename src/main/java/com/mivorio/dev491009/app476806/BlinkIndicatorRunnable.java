/*
 * Toggles the radio's current-time view between visible (0, View.VISIBLE) and invisible (4,
 * View.INVISIBLE) on each run. It flips the shared blinkVisible flag so the next run does the
 * opposite. It does nothing when the radio has no time view.
 */
package com.mivorio.dev491009.app476806;

final class BlinkIndicatorRunnable implements Runnable {
    final Radio102545 radio;

    BlinkIndicatorRunnable(Radio102545 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean flag = false;
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }
            Radio102545 radio102545 = this.radio;
            if (!this.radio.blinkVisible) {
                flag = true;
            }
            radio102545.blinkVisible = flag;
        }
    }
}
