/*
 * Updates the playback position display from the audio service. With a seek bar, it sets the bar's
 * progress and the elapsed time; without one, it sets only the text and posts through
 * timeCurrentView. A position of -1 shows 0:00. Nothing happens when audioService is null.
 */
package com.mivorio.dev491009.app476806;

final class Radio102531ProgressTask implements Runnable {
    Radio102531ProgressTask(Radio102531 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
      if(radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();

                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setElapsedTime(TimeFormatter.format(position));
                } else {
                    // The -1 still goes to the seek bar; only the text is replaced with 0:00.
                    radio.seekBar.setProgress(position);
                    radio.setElapsedTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // positionRunnable is posted again one second later only while playing, so the
                    // updates stop once playback stops.
                    radio.seekBar.postDelayed(radio.positionRunnable, 1000);
                }
            } else {

                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setElapsedTime(TimeFormatter.format(position));
                } else {
                    radio.setElapsedTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionRunnable, 1000);
                }
            }
        }
    }

    final Radio102531 radio;
}
