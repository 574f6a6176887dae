/*
 * Copies the playback service's position into the seek bar and elapsed-time text, and reposts
 * radio.positionUpdater one second later while the service is playing. Without a seek bar, only
 * the text is updated and the repost goes through the time view. A position of -1 shows 0:00.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdateRunnable512 implements Runnable {
    final Radio102512 radio;

    ProgressUpdateRunnable512(Radio102512 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int position;
            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // The repost uses radio.positionUpdater, not this; once playback stops, no
                    // repost is made and the updates end.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                    return;
                }
                return;
            }
            // In this branch the time view must be non-null, since it carries the repost.
            position = this.radio.audioService.getPosition();
            if (position != -1) {
                this.radio.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                this.radio.setCurrentTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
            }
        }
    }
}
