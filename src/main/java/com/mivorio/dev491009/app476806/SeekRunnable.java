/*
 * Reads the service position once per run and feeds it to both the seek bar and the time text. It
 * reschedules radio.seekTicker, not itself, on whichever view exists, and stops once there is no
 * service or it is not playing.
 */
package com.mivorio.dev491009.app476806;

/**
 * Shows Radio102507's playback position (seek bar and elapsed time) and runs again a second later
 * while the service plays.
 */
final class SeekRunnable implements Runnable
{
	final Radio102507 radio;

	SeekRunnable(Radio102507 radio)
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
			{
				radio.seekBar.setProgress(position);
			}
			// A position of -1 shows "0:00".
			radio.setTimeText((position != -1) ? TimeFormatter.format(position) : "0:00"); //$NON-NLS-1$
			if (radio.audioService.isPlaying())
			{
				if (radio.seekBar != null)
				{
					radio.seekBar.postDelayed(radio.seekTicker, 1000);
				}
				else if (radio.timeCurrentView != null)
				{
					radio.timeCurrentView.postDelayed(radio.seekTicker, 1000);
				}
			}
		}
	}
}
