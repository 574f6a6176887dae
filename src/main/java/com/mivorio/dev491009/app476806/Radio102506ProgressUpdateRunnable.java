/*
 * Refreshes the playback position once. While audio is playing, it posts positionUpdater again
 * after 1000 ms, so the ticks stop once playback stops.
 */
package com.mivorio.dev491009.app476806;

final class Radio102506ProgressUpdateRunnable implements Runnable {
    final Radio102506 radio;

    Radio102506ProgressUpdateRunnable(Radio102506 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no audio service nothing updates and nothing is rescheduled, which ends the loop.
        if (radio.audioService != null) {

            if (radio.seekBar != null) {
                int remaining = radio.audioService.getPosition();
                // A position of -1 shows "0:00" but is still passed to setProgress.
                if (remaining != -1) {
                    radio.seekBar.setProgress(remaining);
                    Radio102506.setCurrentTimeText(radio, Radio102506.formatTime(remaining));
                } else {
                    radio.seekBar.setProgress(remaining);
                    Radio102506.setCurrentTimeText(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // With no seek bar only the time text updates, and the repost goes through
                // timeCurrentView, so that view must exist here.
                int remaining = radio.audioService.getPosition();
                if (remaining != -1) {
                    Radio102506.setCurrentTimeText(radio, Radio102506.formatTime(remaining));
                } else {
                    Radio102506.setCurrentTimeText(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
