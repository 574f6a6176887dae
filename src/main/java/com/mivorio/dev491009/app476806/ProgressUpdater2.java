/*
 * Copies the playback position into the screen's seek bar and time text, then reposts itself every
 * second for as long as the service is playing.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdater2 implements Runnable {
    final Radio102537 radio;
    
    ProgressUpdater2(Radio102537 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        int position;
        if (this.radio.audioService == null)
            return;
        if (this.radio.seekBar != null) {
            position = this.radio.audioService.getPosition();
            // A position of -1 is shown as 0:00 while the seek bar is still given the raw -1.
            if (position != -1) {
                this.radio.seekBar.setProgress(position);
                String timeString = TimeFormatter.format(position);
                this.radio.setTimeText(timeString);
            } else {
                this.radio.seekBar.setProgress(position);
                this.radio.setTimeText("0:00");
            }
            // Reposting only while playing ends the loop on pause or stop; no further run is
            // queued then.
            if (this.radio.audioService.isPlaying())
                this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000);
            return;
        }
        // Without a seek bar only the text is updated, and the repost goes through currentTimeView
        // instead.
        position = this.radio.audioService.getPosition();
        if (position != -1) {
            String timeString = TimeFormatter.format(position);
            this.radio.setTimeText(timeString);
        } else {
            this.radio.setTimeText("0:00");
        }
        if (this.radio.audioService.isPlaying())
            this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000);
    }
}
