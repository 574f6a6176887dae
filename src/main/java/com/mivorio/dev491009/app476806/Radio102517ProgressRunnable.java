package com.mivorio.dev491009.app476806;

/**
 * Updates the seek bar and current-time text from the audio service's position. While playback
 * continues, it reposts the host's progressUpdater every 1000 ms. The repost goes through the seek
 * bar when there is one, and otherwise through the time view.
 */
final class Radio102517ProgressRunnable implements Runnable {
	final Radio102517 radio;

	Radio102517ProgressRunnable(final Radio102517 r) {
		radio = r;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();

				// A position of -1 is shown as "0:00", although the seek bar is still given -1.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}

				// Rescheduling stops once playback stops, so a paused track gets one update per
				// start.
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			} else {

				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}
