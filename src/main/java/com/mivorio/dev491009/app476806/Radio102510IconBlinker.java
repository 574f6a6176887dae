package com.mivorio.dev491009.app476806;

/**
 * Blinks the current-time label. blinkVisible serves as the blink phase and flips on every run.
 */
final class Radio102510IconBlinker implements Runnable {
    final Radio102510 radio;

    Radio102510IconBlinker(Radio102510 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean nextState;
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(0);
            }
            else {
                // INVISIBLE keeps the label's layout space, so nothing shifts while blinking.
                this.radio.timeCurrentView.setVisibility(4);
            }

            // toggle so the next run flips the visibility again
            nextState = !this.radio.blinkVisible ? true : false;
            this.radio.blinkVisible = nextState;
        }

        return;
    }
}
