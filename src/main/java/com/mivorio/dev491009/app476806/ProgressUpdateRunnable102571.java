/*
 * Each run reads the service's position into Radio102571's seek bar and time label, then reposts
 * radio.progressUpdater one second later, but only while the service plays, so the updates stop by
 * themselves on pause or stop. Nothing happens while the service is not bound.
 */
package com.mivorio.dev491009.app476806;

/**
 * Updates the seek bar and the elapsed time label while a track is playing.
 */
final class ProgressUpdateRunnable102571 implements Runnable {
	final Radio102571 radio;

	ProgressUpdateRunnable102571(final Radio102571 radio) {
		this.radio = radio;
	}

	/**
	 * Sets the seek bar position and the elapsed time label, and queues the next update one
	 * second later while the track plays.
	 */
	@Override
	public final void run() {
		if (radio.audioService != null) {
			final int position = radio.audioService.getPosition();
			if (radio.seekBar != null) {
				radio.seekBar.setProgress(position);
			}
			// A position of -1 means none is known, so the label reads 0:00.
			if (position != -1) {
				radio.setCurrentTimeText(TimeFormatter.format(position));
			} else {
				radio.setCurrentTimeText("0:00");
			}

			if (radio.audioService.isPlaying()) {
				if (radio.seekBar != null) {
					// Posted on the seek bar when there is one, else on the time label; a view's
					// postDelayed runs the update on the main thread.
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				} else {
					radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}
