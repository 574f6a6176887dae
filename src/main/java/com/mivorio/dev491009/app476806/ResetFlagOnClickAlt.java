/*
 * Any button click on the dialog clears showingTrackInfo on Radio102503, undoing the true value
 * set before dialog 2 opens.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagOnClickAlt implements DialogInterface.OnClickListener
{
	final Radio102503 radio;
	ResetFlagOnClickAlt(Radio102503 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		radio.showingTrackInfo = false;
	}
}
