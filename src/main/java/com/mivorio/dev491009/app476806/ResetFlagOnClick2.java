/*
 * Click listener that, on any button (which is ignored), resets the radio's showingTrackInfo flag
 * to false, recording the dialog as dismissed.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagOnClick2 implements DialogInterface.OnClickListener
{
	final Radio102502 radio;
	ResetFlagOnClick2(Radio102502 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		radio.showingTrackInfo = false;
	}
	
}
