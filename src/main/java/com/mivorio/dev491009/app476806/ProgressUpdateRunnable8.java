/*
 * Shows the audio service's playback position as elapsed time, moves the seek bar when one exists,
 * and reposts positionUpdater one second later while playback continues. Once playback stops, the
 * reposting stops too.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdateRunnable8 implements Runnable {

	final Radio102518 radio;

	ProgressUpdateRunnable8(Radio102518 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.audioService == null)
			return;
		if (radio.seekBar != null) {
			int position = radio.audioService.getPosition();
			// A position of -1 shows "0:00", yet the seek bar still receives -1.
			if (position != -1) {
				radio.seekBar.setProgress(position);
				String timeStr = TimeFormatter.format(position);
				radio.setCurrentTimeText(timeStr);
			} else {
				radio.seekBar.setProgress(position);
				radio.setCurrentTimeText("0:00");
			}
			if (radio.audioService.isPlaying())
				radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
		} else {
			// Without a seek bar only the text changes, and currentTimeView hosts the repost, so
			// it must be non-null while playing.
			int position = radio.audioService.getPosition();
			if (position != -1) {
				String timeStr = TimeFormatter.format(position);
				radio.setCurrentTimeText(timeStr);
			} else {
				radio.setCurrentTimeText("0:00");
			}
			if (radio.audioService.isPlaying())
				radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
		}
	}

}
