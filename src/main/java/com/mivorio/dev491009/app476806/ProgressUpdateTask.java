/*
 * Shows the playback position as text, and on the seek bar when there is one. While playing, it
 * re-posts radio.positionUpdater every second.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdateTask implements Runnable {
	private final Radio102497 radio;
	
	ProgressUpdateTask(final Radio102497 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 shows as "0:00", but it is still passed to the seek bar as is.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				
				if (radio.audioService.isPlaying()) {
					// Rescheduling happens only while playing, so a pause or stop ends the updates
					// until something posts the task again.
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			} else {
				// Without a seek bar, posting goes through currentTimeView, so that view must
				// exist here.
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
