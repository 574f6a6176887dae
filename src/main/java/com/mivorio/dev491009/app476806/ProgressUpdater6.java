/*
 * Keeps Radio102495's current time, and its seek bar when present, in step with the audio service
 * position. While the service is playing it posts radio.progressUpdater again after 1000 ms; with
 * no service it does nothing.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdater6
implements Runnable {
    final Radio102495 radio;

    ProgressUpdater6(Radio102495 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // Position -1 means none is known: the seek bar gets -1 and the text falls back to
                // 0:00.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTimeText("0:00");
                }
                // Once the service stops playing no further post is made, ending the one-second
                // loop.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
                }
            } else {
                // With no seek bar, timeCurrentView carries the repost, so this path needs that
                // view to be set.
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setCurrentTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
