/*
 * Each run toggles the visibility of Radio102515's current-time view, so repeated runs make it
 * blink.
 */
package com.mivorio.dev491009.app476806;

import android.view.View;

final class BlinkRunnable9
	implements Runnable
{

	final Radio102515 radio;

	BlinkRunnable9(Radio102515 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if(radio.timeCurrentView != null)
		{
			if(radio.blinkVisible)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			// The flag is flipped after it is applied, so runs alternate. A null view leaves the
			// flag unchanged.
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
