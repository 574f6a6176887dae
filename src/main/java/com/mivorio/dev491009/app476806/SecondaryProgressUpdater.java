/*
 * Pushes the audio service position into Radio102544's seek bar and current-time text. While the
 * service is playing, it reposts positionUpdater after one second. Without a seek bar, only the
 * time text is updated and currentTimeView does the posting. With no audio service nothing is
 * updated or posted.
 */
package com.mivorio.dev491009.app476806;

final class SecondaryProgressUpdater implements Runnable {

    final Radio102544 radio;

    SecondaryProgressUpdater(Radio102544 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.audioService != null) {
            int position;
            if (radio.seekBar != null) {
                position = radio.audioService.getPosition();
                // A position of -1 shows 0:00 rather than a formatted time, but the seek bar still
                // receives -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio102544.showCurrentTime(radio, TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio102544.showCurrentTime(radio, "0:00");
                }
                // No repost happens once playback is not playing, so updates stop until something
                // posts positionUpdater again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                position = radio.audioService.getPosition();
                if (position != -1) {
                    Radio102544.showCurrentTime(radio, TimeFormatter.format(position));
                } else {
                    Radio102544.showCurrentTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
