package com.mivorio.dev491009.app476806;

/**
 * Each run toggles the current-time view between visible (0) and invisible (4). blinkVisible holds
 * the phase.
 */
final class Radio102526BlinkRunnable implements Runnable {
        final Radio102526 radio;

        Radio102526BlinkRunnable(Radio102526 radio) {
            this.radio = radio;
        }

        @Override
        public final void run() {
            if (radio.timeCurrent != null) {
                if (radio.blinkVisible) {
                    radio.timeCurrent.setVisibility(0);
                } else {
                    radio.timeCurrent.setVisibility(4);
                }

                // The phase flips only when the view exists.
                radio.blinkVisible = !radio.blinkVisible;
            }
        }
    }
