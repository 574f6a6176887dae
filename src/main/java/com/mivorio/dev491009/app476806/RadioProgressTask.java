/*
 * Shows the playback position on progressSeekBar, when there is one, and in the current-time text.
 * It then reposts the progressUpdater field once a second for as long as the service reports that
 * it is playing.
 */
package com.mivorio.dev491009.app476806;

final class RadioProgressTask implements Runnable {

    final Radio102565 radio;

    RadioProgressTask(Radio102565 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.progressSeekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar as -1, while the text shows "0:00".
                if (position != -1) {
                    radio.progressSeekBar.setProgress(position);
                    radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    radio.progressSeekBar.setProgress(position);
                    radio.setCurrentTimeText("0:00");
                }
                // Rescheduling stops once playback stops, so the update chain must be posted again
                // to restart; for example, after a pause no further update runs.
                if (radio.audioService.isPlaying()) {
                    int delay = 1000;
                    radio.progressSeekBar.postDelayed(radio.progressUpdater, delay);
                }
            } else {
                // Without a seek bar, the repost goes through currentTimeView, which must
                // therefore be non-null while playing.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    int delay = 1000;
                    radio.currentTimeView.postDelayed(radio.progressUpdater, delay);
                }
            }
        }
    }
}
