package com.mivorio.dev491009.app476806;

/**
 * Toggles the visibility of the current time view on each run.
 */
final class Radio102552BlinkRunnable implements Runnable {

    final Radio102552 radio;

    Radio102552BlinkRunnable(Radio102552 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // 4 is View.INVISIBLE and 0 is View.VISIBLE. Here blinkVisible only serves as the blink
        // flag, flipped on every run.
        int visibility = 4;

        if (this.radio.currentTimeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.currentTimeView.setVisibility(0);
            } else {
                this.radio.currentTimeView.setVisibility(visibility);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
