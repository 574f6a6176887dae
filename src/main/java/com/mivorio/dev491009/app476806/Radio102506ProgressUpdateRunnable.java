package com.mivorio.dev491009.app476806;

/**
 * Shows the playback position and reposts itself every second while playing. Once playback stops,
 * the updates stop.
 */
final class Radio102506ProgressUpdateRunnable implements Runnable {
    final Radio102506 radio;

    Radio102506ProgressUpdateRunnable(Radio102506 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {

            if (radio.seekBar != null) {
                int remaining = radio.audioService.getPosition();
                // -1 means no position is known, and it is shown as 0:00.
                if (remaining != -1) {
                    radio.seekBar.setProgress(remaining);
                    radio.setStatusMessage(Radio102506.formatTrackPosition(remaining));
                } else {
                    radio.seekBar.setProgress(remaining);
                    radio.setStatusMessage("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the text is updated, and timeCurrentView carries the
                // repost, so it must be set.
                Radio102506.getLogTag();
                int remaining = radio.audioService.getPosition();
                if (remaining != -1) {
                    radio.setStatusMessage(Radio102506.formatTrackPosition(remaining));
                } else {
                    radio.setStatusMessage("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
