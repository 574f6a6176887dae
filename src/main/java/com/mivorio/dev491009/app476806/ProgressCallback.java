/*
 * Toggles Radio102507's elapsed-time view each time it runs: blinkVisible holds the phase to show
 * next and is flipped after each run, and a missing view leaves the phase unchanged.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Blinks Radio102507's elapsed time while playback is paused: each run shows or hides it in turn.
 */
final class ProgressCallback implements Runnable
{
	final Radio102507 radio;

	ProgressCallback(Radio102507 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.timeCurrentView != null)
		{
			if (radio.blinkVisible)
			{
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
