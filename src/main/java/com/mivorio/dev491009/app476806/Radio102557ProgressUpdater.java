/*
 * One tick of the Radio102557 position display. It reads the service position, updates the seek
 * bar when there is one and the time text. While the service plays, it reposts tickRunnable one
 * second later, so the loop stops by itself when playback stops. Before the service is bound,
 * nothing happens.
 */
package com.mivorio.dev491009.app476806;

final class Radio102557ProgressUpdater implements Runnable {
    final Radio102557 radio;

    Radio102557ProgressUpdater(Radio102557 rio) {
        this.radio = rio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int pos = this.radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 rather than formatted, though the seek bar
                // still receives -1.
                if (pos != -1) {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Posting on the seek bar's view queues the next tick on the UI thread, 1000
                    // ms later.
                    this.radio.seekBar.postDelayed(this.radio.tickRunnable, 1000);
                }
            } else {
                // Without a seek bar, the loop is posted on timeView. That view must exist
                // while playing.
                int pos2 = this.radio.audioService.getPosition();
                if (pos2 != -1) {
                    this.radio.setTimeText(TimeFormatter.format(pos2));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeView.postDelayed(this.radio.tickRunnable, 1000);
                }
            }
        }
    }
}
