package com.mivorio.dev491009.app476806;

/**
 * Utility class for updating the progress bar/label while a track is playing.
 */
final class ProgressUpdateRunnable3 implements Runnable {
	final Radio102564 radio;

	ProgressUpdateRunnable3(final Radio102564 radio) {
		this.radio = radio;
	}

	/**
	 * Set the seekbar position and elapsed time label. Queues up the next
	 * update if the track is playing.
	 */
	@Override
	public final void run() {
		// Without the service, nothing updates and nothing is reposted, which ends the loop.
		if (radio.audioService != null) {
			final int position;
			if (radio.seekBar != null) {
				position = radio.audioService.getPosition();
				// A position of -1 means none is known, so the label reads 0:00.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setElapsedText(TimeFormatter.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setElapsedText("0:00");
				}

				// Reposts itself every second only while playing; pausing or stopping ends the
				// loop.
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdateRunnable, 1000);
				}
			} else {
				// Without a seek bar, only the label is updated.
				position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setElapsedText(TimeFormatter.format(position));
				} else {
					radio.setElapsedText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.positionUpdateRunnable, 1000);
				}
			}
		}
	}
}
