/*
 * Updates the seek bar and time label from the service's position. While the service is playing,
 * it schedules radio.progressRunnable to run again one second later, so the ticking stops by
 * itself once playback stops. Nothing happens while audioService is null.
 */
package com.mivorio.dev491009.app476806;

final class Radio102510ProgressUpdater implements Runnable {
    final Radio102510 radio;

    Radio102510ProgressUpdater(Radio102510 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int milliseconds;
            if (this.radio.seekBar != null) {
                milliseconds = this.radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted. The bar still
                // receives -1, which ProgressBar clamps to its minimum.
                if (milliseconds != -1) {
                    this.radio.seekBar.setProgress(milliseconds);
                    this.radio.setTimeText(TimeFormatter.format(milliseconds));
                }
                else {
                    this.radio.seekBar.setProgress(milliseconds);
                    this.radio.setTimeText("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
                }
            }
            else {
                // Without a seek bar, only the label is updated, and the next tick is posted
                // through timeCurrentView.
                milliseconds = this.radio.audioService.getPosition();
                if (milliseconds != -1) {
                    this.radio.setTimeText(TimeFormatter.format(milliseconds));
                }
                else {
                    this.radio.setTimeText("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.progressRunnable, 1000L);
                }
            }
        }

        return;
    }
}
