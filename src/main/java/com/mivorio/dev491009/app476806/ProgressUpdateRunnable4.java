/*
 * Updates the seek bar and elapsed-time text from the playback service's position, and reposts
 * progressUpdater every 1000 ms while the service is playing. Once playback stops, the loop ends
 * until something posts it again. A position of -1 shows as "0:00".
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdateRunnable4 implements Runnable {
    final Radio102568 radio;

    ProgressUpdateRunnable4(Radio102568 radio2) {
        this.radio = radio2;
    }

    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int currentPosition = this.radio.audioService.getPosition();
                // A position of -1 is shown as "0:00"; other values are formatted by
                // TimeFormatter.
                if (currentPosition != -1) {
                    this.radio.seekBar.setProgress(currentPosition);
                    this.radio.setElapsedTime(TimeFormatter.format(currentPosition));
                } else {
                    // The seek bar also receives the -1 value here.
                    this.radio.seekBar.setProgress(currentPosition);
                    this.radio.setElapsedTime("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                    return;
                }
                return;
            }
            // With no seek bar, only the elapsed text is updated, and the repost goes through
            // elapsedView instead.
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setElapsedTime(TimeFormatter.format(position));
            } else {
                this.radio.setElapsedTime("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.elapsedView.postDelayed(this.radio.progressUpdater, 1000);
            }
        }
    }
}
