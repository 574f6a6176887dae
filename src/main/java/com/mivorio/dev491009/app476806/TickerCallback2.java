/*
 * Sets the view from the current blinkVisible and then flips the flag, so successive runs
 * alternate between visible and invisible. A run does nothing while timeCurrent is null.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

/**
 * Blinks Radio102504's elapsed time: each run shows or hides it in turn.
 */
final class TickerCallback2 implements Runnable
{
	final Radio102504 radio;
	TickerCallback2(Radio102504 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.timeCurrent != null)
		{
			if (radio.blinkVisible)
				radio.timeCurrent.setVisibility(View.VISIBLE);
			else
				radio.timeCurrent.setVisibility(View.INVISIBLE);
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
