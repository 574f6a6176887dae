/*
 * Shows the playback position on the seek bar, when there is one, and in the time text. It then
 * reposts the positionUpdater field once a second for as long as the service reports that it is
 * playing.
 */
package com.mivorio.dev491009.app476806;

final class RadioProgressRunnable implements Runnable {

    final Radio102567 radio;

    RadioProgressRunnable(Radio102567 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar as -1, while the text shows "0:00".
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // Rescheduling stops once playback stops, so the update chain must be posted again
                // to restart.
                if (radio.audioService.isPlaying()) {
                    int delay = 1000;
                    radio.seekBar.postDelayed(radio.positionUpdater, delay);
                }
            } else {
                // Without a seek bar, the repost goes through timeCurrentView, which must
                // therefore be non-null while playing.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    int delay = 1000;
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, delay);
                }
            }
        }
    }
}
