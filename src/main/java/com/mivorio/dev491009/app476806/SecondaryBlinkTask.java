package com.mivorio.dev491009.app476806;

final class SecondaryBlinkTask implements Runnable {

    final Radio102544 radio;

    SecondaryBlinkTask(Radio102544 radio) {
        this.radio = radio;
    }

    /**
     * blinkVisible acts here as the blink phase: true shows the view (0), false hides it (4,
     * which keeps its space), then it flips.
     */
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
