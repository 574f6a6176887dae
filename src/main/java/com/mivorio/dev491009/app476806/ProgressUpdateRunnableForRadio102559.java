/*
 * Copies the audio service's position into the seek bar and elapsed-time text. While the service
 * is playing, it reposts the panel's positionUpdater after 1000 ms, so the loop ends by itself
 * when playback stops.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdateRunnableForRadio102559 implements Runnable {

	ProgressUpdateRunnableForRadio102559(Radio102559 panel) {
		radio = panel;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int pos = radio.audioService.getPosition();
				// A position of -1 shows "0:00", but the seek bar is still set to -1.
				if (pos != -1) {
					radio.seekBar.setProgress(pos);
					radio.setElapsedText(TimeFormatter.format(pos));
				} else {
					radio.seekBar.setProgress(pos);
					radio.setElapsedText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			} else {
				final int pos = radio.audioService.getPosition();
				if (pos != -1) {
					radio.setElapsedText(TimeFormatter.format(pos));
				} else {
					radio.setElapsedText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					// With no seek bar, the repost goes through timeCurrentView, which must then
					// be non-null while playing.
					radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}

	final Radio102559 radio;
}
