/*
 * Toggles timeView between visible and invisible on each run and flips blinkVisible so the next
 * run shows the other state. With no timeView, neither the view nor the flag changes.
 */
package com.mivorio.dev491009.app476806;

final class Radio102557StatusBlinker implements Runnable {
    final Radio102557 radio;

    Radio102557StatusBlinker(Radio102557 rio) {
        this.radio = rio;
    }

    @Override
    public final void run() {
        if (this.radio.timeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeView.setVisibility(0);
            } else {
                // 4 is View.INVISIBLE, which hides the text but keeps its layout space.
                this.radio.timeView.setVisibility(4);
            }
            boolean z = !this.radio.blinkVisible;
            this.radio.blinkVisible = z;
        }
    }
}
