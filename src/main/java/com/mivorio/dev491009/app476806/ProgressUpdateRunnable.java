/*
 * Shows the playback service's elapsed time and posts radio.timeUpdater again after 1000 ms while
 * the service is playing. When a seek bar exists, it also moves the bar and posts the next update
 * on the bar; without a bar, it posts on the time view.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdateRunnable implements Runnable {
    final Radio102545 radio;

    ProgressUpdateRunnable(Radio102545 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            int position;
            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();
                // A position of -1 is not formatted: the text shows 0:00, while the seek bar is
                // still given -1.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio102545.showCurrentTime(this.radio, Radio102545.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio102545.showCurrentTime(this.radio, "0:00");
                }
                // Once playback is no longer playing, nothing is posted, so updates stop until
                // timeUpdater is posted again from elsewhere.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000);
                    return;
                }
                return;
            }
            Radio102545.showsTime();
            position = this.radio.audioService.getPosition();
            if (position != -1) {
                Radio102545.showCurrentTime(this.radio, Radio102545.formatTime(position));
            } else {
                Radio102545.showCurrentTime(this.radio, "0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.timeCurrentView.postDelayed(this.radio.timeUpdater, 1000);
            }
        }
    }
}
