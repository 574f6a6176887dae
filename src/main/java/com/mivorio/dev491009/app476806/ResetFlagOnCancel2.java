/*
 * Cancel listener that clears the radio's showingTrackInfo flag, so cancelling the dialog records
 * that track info is no longer showing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagOnCancel2 implements DialogInterface.OnCancelListener
{
	final Radio102502 radio;
	ResetFlagOnCancel2(Radio102502 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		radio.showingTrackInfo = false;
	}
	
}
