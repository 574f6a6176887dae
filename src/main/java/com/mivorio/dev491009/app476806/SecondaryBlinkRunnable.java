package com.mivorio.dev491009.app476806;

final class SecondaryBlinkRunnable implements Runnable {
    final Radio102569 radio;

    SecondaryBlinkRunnable(Radio102569 radio2) {
        this.radio = radio2;
    }

    /**
     * Each run sets visibility from blinkVisible and then inverts the flag, so repeated posts
     * alternate the view. Does nothing if timeCurrentView is null.
     */
    public final void run() {
        boolean z = false;
        if (this.radio.timeCurrentView != null) {
            this.radio.timeCurrentView.setVisibility(this.radio.blinkVisible ? 0 : 4);
            Radio102569 radio102569 = this.radio;
            if (!this.radio.blinkVisible) {
                z = true;
            }
            radio102569.blinkVisible = z;
        }
    }
}
