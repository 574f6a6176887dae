/*
 * Runnable that copies the AudioService position into the seek bar and time label, then reposts
 * itself a second later only while the service reports playing, so a pause or stop ends the loop.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows Radio102504's playback position (seek bar and elapsed time) and runs again a second later
 * while the service plays.
 */
final class Radio102504ProgressUpdater implements Runnable
{
	final Radio102504 radio;
	Radio102504ProgressUpdater(Radio102504 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null)
		{
			// -1 means no position is known.
			int position = radio.audioService.getPosition();
			if (radio.seekBar != null)
				radio.seekBar.setProgress(position);
			radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
			if (radio.audioService.isPlaying())
			{
				// The repost goes on the seek bar if present, else the time view; with neither,
				// the loop stops.
				if (radio.seekBar != null)
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				else if (radio.timeCurrent != null)
					radio.timeCurrent.postDelayed(radio.progressUpdater, 1000);
			}
		}
	}
}
