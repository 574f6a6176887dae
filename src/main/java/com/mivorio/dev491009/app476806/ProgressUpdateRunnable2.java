/*
 * Updates the seek bar and elapsed-time text from the audio service's position. It reposts the
 * panel's progressUpdateRunnable after 1000 ms while playing, so the loop stops by itself once
 * playback stops.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdateRunnable2 implements Runnable {

	ProgressUpdateRunnable2(Radio102558 panel) {
		radio = panel;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int pos = radio.audioService.getPosition();
				// A position of -1 shows "0:00", but the seek bar still receives -1 as its
				// progress.
				if (pos != -1) {
					radio.seekBar.setProgress(pos);
					radio.setElapsedText(TimeFormatter.format(pos));
				} else {
					radio.seekBar.setProgress(pos);
					radio.setElapsedText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdateRunnable, 1000);
				}
			} else {
				final int pos = radio.audioService.getPosition();
				if (pos != -1) {
					radio.setElapsedText(TimeFormatter.format(pos));
				} else {
					radio.setElapsedText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					// Without a seek bar, the repost goes through timeCurrentView, which must be
					// non-null while playing.
					radio.timeCurrentView.postDelayed(radio.progressUpdateRunnable, 1000);
				}
			}
		}
	}

	final Radio102558 radio;
}
