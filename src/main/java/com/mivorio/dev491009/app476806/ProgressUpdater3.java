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
                position = radio.audioService.getCurrentPosition();
                // A position of -1 is passed to the bar unchanged, while the text shows "0:00".
                if (position != -1) {
                    radio.progressBar.setProgress(position);
                    Radio102543.showElapsed(radio, Radio102543.formatTime(position));
                } else {
                    radio.progressBar.setProgress(position);
                    Radio102543.showElapsed(radio, "0:00");
                }
                // The updater reschedules itself every second only while playing. After a pause or
                // stop, the chain ends until it is posted again.
                if (radio.audioService.isPlaying()) {
                    radio.progressBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // With no progress bar, timeView carries the timer, so it must exist while
                // playing.
                Radio102543.syncListState();
                position = radio.audioService.getCurrentPosition();
                if (position != -1) {
                    Radio102543.showElapsed(radio, Radio102543.formatTime(position));
                } else {
                    Radio102543.showElapsed(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
