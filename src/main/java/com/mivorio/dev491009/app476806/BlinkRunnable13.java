package com.mivorio.dev491009.app476806;

/**
 * Each run toggles the current-time view between visible (0) and invisible (4). blinkVisible holds
 * the phase.
 */
final class BlinkRunnable13 implements Runnable {
        final Radio102525 radio;

        BlinkRunnable13(Radio102525 radio) {
            this.radio = radio;
        }

        @Override
        public final void run() {
            if (radio.timeCurrentView != null) {
                if (radio.blinkVisible) {
                    radio.timeCurrentView.setVisibility(0);
                } else {
                    radio.timeCurrentView.setVisibility(4);
                }

                // The phase flips only when the view exists.
                radio.blinkVisible = !radio.blinkVisible;
            }
        }
    }
