/*
 * Updates the progress bar and elapsed-time text from the audio service position. While the
 * service is playing, it reposts positionUpdater one second later. Without a progress bar, only
 * the time text is set and the time view does the posting. With no audio service it does nothing
 * and posts nothing.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdater3 implements Runnable {

    final Radio102543 radio;

    ProgressUpdater3(Radio102543 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.audioService != null) {
            int position;
            if (radio.progressBar != null) {
                position = radio.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time, while the bar is still
                // given -1.
                if (position != -1) {
                    radio.progressBar.setProgress(position);
                    radio.setElapsedTime(TimeFormatter.format(position));
                } else {
                    radio.progressBar.setProgress(position);
                    radio.setElapsedTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.progressBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setElapsedTime(TimeFormatter.format(position));
                } else {
                    radio.setElapsedTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
