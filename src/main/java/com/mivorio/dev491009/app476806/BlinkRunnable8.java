/*
 * Each run shows or hides the radio's current-time view according to blinkVisible and then flips
 * that flag, so repeated runs alternate; it does nothing while the view is null.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class BlinkRunnable8 implements Runnable
{
	final Radio102503 radio;
	BlinkRunnable8(Radio102503 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run() 
	{
		if (radio.currentTimeView != null)
		{
			if (radio.blinkVisible)
			{
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
		
	}
	
}
