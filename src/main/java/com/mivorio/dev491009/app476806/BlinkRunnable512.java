/*
 * Toggles the current-time view between visible and hidden on each run, and does nothing while
 * that view is null.
 */
package com.mivorio.dev491009.app476806;

final class BlinkRunnable512 implements Runnable {
    final Radio102512 radio;

    BlinkRunnable512(Radio102512 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            // Visibility follows the flag's old value (0 is VISIBLE, 4 is INVISIBLE); the flag is
            // then flipped for the next run.
            if (this.radio.blinkVisible) {
                this.radio.currentTimeView.setVisibility(0);
            } else {
                this.radio.currentTimeView.setVisibility(4);
            }
            Radio102512 radio102512 = this.radio;
            boolean z = !this.radio.blinkVisible;
            radio102512.blinkVisible = z;
        }
    }
}
