/*
 * Updates Radio102515's seek bar and elapsed-time text from the audio service's position. It
 * reposts itself every second while playing.
 */
package com.mivorio.dev491009.app476806;

final class ProgressUpdater7
	implements Runnable
{

	final Radio102515 radio;

	ProgressUpdater7(Radio102515 radio)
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
			// A position of -1 still goes to the seek bar, but the text shows "0:00".
			if(position != -1)
			{
				radio.seekBar.setProgress(position);
				Radio102515.showTimeText(radio, Radio102515.formatTime(position));
			} else
			{
				radio.seekBar.setProgress(position);
				Radio102515.showTimeText(radio, "0:00");
			}
			// It reposts only while playing, so pause or stop ends the loop, and the runnable must
			// be posted again to resume.
			if(radio.audioService.isPlaying())
				radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
		} else
		{
			// Without a seek bar, it posts through timeCurrentView, which must be non-null while
			// playing.
			Radio102515.showsTime();
			int position = radio.audioService.getPosition();
			if(position != -1)
				Radio102515.showTimeText(radio, Radio102515.formatTime(position));
			else
				Radio102515.showTimeText(radio, "0:00");
			if(radio.audioService.isPlaying())
				radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
		}
	}
}
