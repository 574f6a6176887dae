/*
 * Polls the playback position, shows it on the seek bar and time label, and reposts itself every
 * second while playing.
 */
package com.mivorio.dev491009.app476806;

final class Radio102502ProgressUpdater implements Runnable {

    final Radio102502 radio;

    Radio102502ProgressUpdater(Radio102502 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int progress = radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar unchanged, but the label shows 0:00
                // instead of a formatted time.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    Radio102502.showTime(radio, Radio102502.formatTime(progress));
                } else {
                    radio.seekBar.setProgress(progress);
                    Radio102502.showTime(radio, "0:00");
                }
                // Once playback stops, this run posts nothing more, so the one-second loop ends.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar, the time view's handler is used to schedule the next run.
                int progress = radio.audioService.getPosition();
                if (progress != -1) {
                    Radio102502.showTime(radio, Radio102502.formatTime(progress));
                } else {
                    Radio102502.showTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
