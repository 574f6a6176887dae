package com.mivorio.dev491009.app476806;

final class BlinkRunnable5 implements Runnable {
    final Radio102568 radio;

    BlinkRunnable5(Radio102568 radio2) {
        this.radio = radio2;
    }

    /**
     * Each run sets visibility from blinkVisible and then inverts the flag, so repeated posts
     * alternate the elapsed view. Does nothing if the view is null.
     */
    public final void run() {
        boolean z = false;
        if (this.radio.elapsedView != null) {
            this.radio.elapsedView.setVisibility(this.radio.blinkVisible ? 0 : 4);
            Radio102568 radio102568 = this.radio;
            if (!this.radio.blinkVisible) {
                z = true;
            }
            radio102568.blinkVisible = z;
        }
    }
}
