/*
 * Refreshes the playback position on a Radio102524 screen from the audio service. It moves the
 * seek bar when there is one, writes the formatted time, and reposts radio.updateTimeRunnable one
 * second later while the service is playing. Without an audio service it does nothing and
 * schedules nothing.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdateRunnable9 implements Runnable {
    final Radio102524 radio;

    ProgressUpdateRunnable9(Radio102524 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the text shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    String timeStr = TimeFormatter.format(position);
                    radio.setTimeText(timeStr);
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.updateTimeRunnable, 1000L);
                }
            } else {
                // With no seek bar the repost goes through timeText, which must then be non-null.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    String timeStr = TimeFormatter.format(position);
                    radio.setTimeText(timeStr);
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeText.postDelayed(radio.updateTimeRunnable, 1000L);
                }
            }
        }
    }
}
