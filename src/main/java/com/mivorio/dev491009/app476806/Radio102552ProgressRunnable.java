/*
 * Reads the service position, shows it on the seek bar and the time text, and shows "0:00" when
 * the position is -1. It reposts itself after 1000 ms only while the service is playing, so the
 * loop ends once playback stops or pauses. Without a seek bar only the time text changes, and the
 * repost goes through currentTimeView.
 */
package com.mivorio.dev491009.app476806;

/**
 * Updates the playback position and reschedules itself every second while playing.
 */
final class Radio102552ProgressRunnable implements Runnable {

    final Radio102552 radio;

    Radio102552ProgressRunnable(Radio102552 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int ms = this.radio.audioService.getPosition();
                if (ms != -1) {
                    this.radio.seekBar.setProgress(ms);
                    this.radio.setCurrentTimeText(TimeFormatter.format(ms));
                } else {
                    // -1 is passed to the seek bar as is; only the text is replaced by 0:00.
                    this.radio.seekBar.setProgress(ms);
                    this.radio.setCurrentTimeText("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    // Posts radio.progressTick, not this instance, so the next run is whatever
                    // that field holds.
                    this.radio.seekBar.postDelayed(this.radio.progressTick, 1000L);
                }
            } else {
                int ms = this.radio.audioService.getPosition();
                if (ms != -1) {
                    this.radio.setCurrentTimeText(TimeFormatter.format(ms));
                } else {
                    this.radio.setCurrentTimeText("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    // This branch needs currentTimeView to be non-null while the service is
                    // playing.
                    this.radio.currentTimeView.postDelayed(this.radio.progressTick, 1000L);
                }
            }
        }
    }
}
