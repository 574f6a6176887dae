/*
 * Writes the playback position to the seek bar and time text, reposting itself every 1000 ms while
 * the service plays. Without a seek bar only the text changes, and timeCurrentView carries the
 * repost.
 */
package com.mivorio.dev491009.app476806;

/**
 * Progress updater runnable to update seekbar and time display
 */
final class ProgressUpdaterAlt implements Runnable {
    private final Radio102551 radio;

    ProgressUpdaterAlt(Radio102551 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A -1 position is still passed to the seek bar as is, while the text shows 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                
                if (radio.audioService.isPlaying()) {
                    // Stopped playback means no repost, so the updater must be posted again to
                    // restart.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
