/*
 * Shows the playback position on the seek bar and time text, then posts radio.progressTicker one
 * second later while the service reports playing, so updates repeat until playback stops. Without
 * a seek bar only the text changes and the post goes through timeCurrentView.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdateRunnable6 implements Runnable {
    final Radio102498 radio;

    ProgressUpdateRunnable6(final Radio102498 radio){
        this.radio = radio;
    }

    @Override
    public final void run() {

		// With no service there is no position to show, and nothing is reposted.
		if (radio.audioService == null)
			return;

		if (radio.seekBar != null) {
            final int currentPos = radio.audioService.getPosition();
			// A position of -1 shows as 0:00 while -1 is still passed to the seek bar.
			if (currentPos != -1) {
				radio.seekBar.setProgress(currentPos);
                radio.setTimeText(TimeFormatter.format(currentPos));
			} else {
				radio.seekBar.setProgress(currentPos);
                radio.setTimeText("0:00");
			}
            if ( radio.audioService.isPlaying() )
                radio.seekBar.postDelayed(radio.progressTicker, 1000);
		} else {

			final int currentPos = radio.audioService.getPosition();
			if (currentPos != -1) {
                radio.setTimeText(TimeFormatter.format(currentPos));
			} else {
                radio.setTimeText("0:00");
			}
            if ( radio.audioService.isPlaying() )
                radio.timeCurrentView.postDelayed(radio.progressTicker, 1000);
		}
	}
}
