/*
 * Copies the playback position from the screen's audio service into the seek bar, when there is
 * one, and into the time text. It posts the screen's positionRunnable again one second later for
 * as long as the service reports it is playing.
 */
package com.mivorio.dev491009.app476806;

final class PlaybackProgressRunnable implements Runnable {
	final Radio102538 screen;
	PlaybackProgressRunnable(Radio102538 activity) {
		screen = activity;
	}
	@Override public final void run() {
		if (screen.audioService != null) {
			if (screen.seekBar != null) {
				int time = screen.audioService.getPosition();
				// A position of -1 shows as 0:00, although the seek bar still receives -1.
				if (time != -1) {
					screen.seekBar.setProgress(time);
					screen.setTimeText(TimeFormatter.format(time));
				} else {
					screen.seekBar.setProgress(time);
					screen.setTimeText("0:00");
				}
				if (screen.audioService.isPlaying()) {
					screen.seekBar.postDelayed(screen.positionRunnable, 1000);
				}
			} else {
				int time = screen.audioService.getPosition();
				if (time != -1) {
					screen.setTimeText(TimeFormatter.format(time));
				} else {
					screen.setTimeText("0:00");
				}
				if (screen.audioService.isPlaying()) {
					// Without a seek bar, the current-time view carries the delayed repost
					// instead.
					screen.currentTimeView.postDelayed(screen.positionRunnable, 1000);
				}
			}
		}
	}
}
