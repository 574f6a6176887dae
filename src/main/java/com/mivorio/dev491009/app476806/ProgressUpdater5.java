/*
 * Refreshes the activity's seek bar and time text once from the audio service's position. While
 * the service reports playing, it posts the activity's positionUpdater field again after one
 * second, so updates stop once playback stops. The repost uses that field, so whatever runnable it
 * holds is what runs next. When no audio service is bound, it does nothing.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdater5 implements Runnable {
    final Radio102554 radio;

    ProgressUpdater5(final Radio102554 a) {
        super();
        this.radio = a;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int position = radio.audioService.getPosition();
                // A position of -1 shows 0:00 in the time text, while the seek bar is still set to
                // -1 unchanged.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // With no seek bar, only the time text changes, and the next run is posted through
                // timeCurrentView.
                final int position = radio.audioService.getPosition();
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
