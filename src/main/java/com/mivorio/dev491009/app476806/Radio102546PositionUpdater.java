/*
 * Reads the service's position and pushes it into the seek bar and the elapsed-time text. While
 * the service plays, it posts activity.positionUpdater on currentTimeView one second ahead. The
 * loop ends by itself once playback stops or the time view is gone. A null service makes a run do
 * nothing.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows the elapsed time of the playing track and the seek bar's position, and runs again a
 * second later while the service plays.
 */
final class Radio102546PositionUpdater implements Runnable {
	final Radio102546 activity;

	Radio102546PositionUpdater(Radio102546 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			int position = activity.audioService.getPosition();
			if (activity.seekBar != null) {
				// The seek bar gets the raw position, even -1, while the text below maps -1 to
				// 0:00.
				activity.seekBar.setProgress(position);
			}
			// A position of -1 shows "0:00".
			if (position != -1) {
				activity.setTimeText(TimeFormatter.format(position));
			} else {
				activity.setTimeText("0:00");
			}
			if (activity.audioService.isPlaying() && activity.currentTimeView != null) {
				activity.currentTimeView.postDelayed(activity.positionUpdater, 1000);
			}
		}
	}
}
