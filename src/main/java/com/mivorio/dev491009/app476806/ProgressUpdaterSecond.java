/*
 * Refreshes Radio102516's seek bar and elapsed text from the service position. It repeats every
 * 1000 ms while playback continues.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdaterSecond implements Runnable
{

	final Radio102516 radio;

	ProgressUpdaterSecond(Radio102516 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if(radio.audioService == null)
			return;
		if(radio.seekBar != null)
		{
			int position = radio.audioService.getPosition();
			// -1 is passed to the seek bar unchanged, while the text falls back to "0:00".
			if(position != -1)
			{
				radio.seekBar.setProgress(position);
				radio.setElapsedText(TimeFormatter.format(position));
			} else
			{
				radio.seekBar.setProgress(position);
				radio.setElapsedText("0:00");
			}
			// The self-repost stops once the service is not playing. A restart needs a fresh post.
			if(radio.audioService.isPlaying())
				radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
		} else
		{
			// Without a seek bar, only the text updates, and timeCurrentView carries the next
			// post.
			int position = radio.audioService.getPosition();
			if(position != -1)
				radio.setElapsedText(TimeFormatter.format(position));
			else
				radio.setElapsedText("0:00");
			if(radio.audioService.isPlaying())
				radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
		}
	}
}
