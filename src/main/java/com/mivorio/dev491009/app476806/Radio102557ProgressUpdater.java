package com.mivorio.dev491009.app476806;

/**
 * Updates elapsed time every 1000 ms, only while the service is playing. A pause or stop ends the
 * loop.
 */
final class Radio102557ProgressUpdater implements Runnable {
    final Radio102557 radio;

    Radio102557ProgressUpdater(Radio102557 rio) {
        this.radio = rio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int pos = this.radio.audioService.getCurrentPosition();
                // A position of -1 means none is known, so "0:00" is shown instead.
                if (pos != -1) {
                    this.radio.seekBar.setProgress(pos);
                    Radio102557.showCurrentTime(this.radio, Radio102557.formatElapsed(pos));
                } else {
                    this.radio.seekBar.setProgress(pos);
                    Radio102557.showCurrentTime(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar, the loop is posted on currentTimeView. That view must exist
                // while playing.
                Radio102557.clearPendingAction();
                int pos2 = this.radio.audioService.getCurrentPosition();
                if (pos2 != -1) {
                    Radio102557.showCurrentTime(this.radio, Radio102557.formatElapsed(pos2));
                } else {
                    Radio102557.showCurrentTime(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
        }
    }
}
