package com.mivorio.dev491009.app476806;

/**
 * Blinks the current-time label. blinkVisible is the blink phase and flips every run.
 */
final class Radio102511IconBlinker implements Runnable {
    final Radio102511 radio;

    Radio102511IconBlinker(Radio102511 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean nextState;
        if (this.radio.timeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeView.setVisibility(0);
            } else {
                // INVISIBLE keeps the label's layout space, so nothing shifts while blinking.
                this.radio.timeView.setVisibility(4);
            }

            // toggle so the next run flips the visibility again
            nextState = !this.radio.blinkVisible ? true : false;
            this.radio.blinkVisible = nextState;
        }

        return;
    }
}
