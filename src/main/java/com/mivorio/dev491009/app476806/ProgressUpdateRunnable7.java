package com.mivorio.dev491009.app476806;

final class ProgressUpdateRunnable7 implements Runnable
{
	final Radio102503 radio;
	ProgressUpdateRunnable7(Radio102503 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run() 
	{
		// Reschedules itself every 1000 ms only while playing. Pausing or stopping ends the loop
		// until it is posted again.
		if (radio.audioService != null)
		{	// Only update the seek bar if it is present
			if (radio.seekbar != null)
			{
				int progressPosition = radio.audioService.getPosition();
				// A position of -1 means none is available, and the text shows 0:00.
				if (progressPosition != -1)
				{
					radio.seekbar.setProgress( progressPosition );
					radio.setCurrentTime(TimeFormatter.format( progressPosition ) );
				}
				else
				{	// No position available
					radio.seekbar.setProgress( progressPosition );
					radio.setCurrentTime("0:00");
				}

				if ( radio.audioService.isPlaying() )
				{
					radio.seekbar.postDelayed(radio.progressUpdater, 1000L);
				}
			}
			else	// If we have no seek bar then only the time text is updated
			{
				int progressPosition = radio.audioService.getPosition();
				if (progressPosition != -1)
				{
					radio.setCurrentTime( TimeFormatter.format( progressPosition ) );
				}
				else
				{
					radio.setCurrentTime("0:00");
				}
				
				if ( radio.audioService.isPlaying() )
				{
					// With no seek bar, currentTimeView must be non-null to carry the next update.
					radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
				}
			}	// End of else (for if seekbar == null)
			
		}	// End of if null check
	}	// End of run()
	
}
