/*
 * Refreshes the position display once. It takes the service position, sets the seek bar when
 * present, and writes the elapsed text. It then schedules radio.progressUpdater again after 1000
 * ms, but only while the service is playing, so the updates stop by themselves when playback
 * halts. Without an audio service nothing happens.
 */
package com.mivorio.dev491009.app476806;

final class Radio102526ProgressUpdateRunnable implements Runnable {
        final Radio102526 radio;

        Radio102526ProgressUpdateRunnable(Radio102526 radio) {
            this.radio = radio;
        }

        @Override
        public final void run() {
            if (radio.audioService != null) {
                if (radio.seekBar != null) {
                    int position = radio.audioService.getPosition();
                    // A position of -1 shows 0:00 rather than a formatted time, while the seek bar
                    // is still given -1.
                    if (position != -1) {
                        radio.seekBar.setProgress(position);
                        radio.setElapsedText(TimeFormatter.format(position));
                    } else {
                        radio.seekBar.setProgress(position);
                        radio.setElapsedText("0:00");
                    }

                    if (radio.audioService.isPlaying()) {
                        radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                    }
                } else {
                    int position = radio.audioService.getPosition();
                    if (position != -1) {
                        radio.setElapsedText(TimeFormatter.format(position));
                    } else {
                        radio.setElapsedText("0:00");
                    }

                    if (radio.audioService.isPlaying()) {
                        // Without a seek bar, the delayed post goes through timeCurrent instead.
                        radio.timeCurrent.postDelayed(radio.progressUpdater, 1000L);
                    }
                }
            }
        }
    }
