/*
 * Reads the playback position, puts it on the seek bar and time label, and schedules itself again
 * every second while playing.
 */
package com.mivorio.dev491009.app476806;

final class RadioProgressUpdater implements Runnable {

    final Radio102501 radio;

    RadioProgressUpdater(Radio102501 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int progress = radio.audioService.getPosition();
                // A position of -1 is set on the seek bar as it is, while the label shows 0:00.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText(TimeFormatter.format(progress));
                } else {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText("0:00");
                }
                // When not playing, no next run is posted, which ends the loop.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar, the time view's handler carries the next run instead.
                int progress = radio.audioService.getPosition();
                if (progress != -1) {
                    radio.setTimeText(TimeFormatter.format(progress));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
