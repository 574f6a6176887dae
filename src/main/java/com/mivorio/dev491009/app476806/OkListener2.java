/*
 * Clears Radio102504's showingTrackInfo flag when OK is pressed, so the screen no longer counts
 * its info dialog as open.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * OK on Radio102504's track info dialog: the dialog is no longer showing.
 */
final class OkListener2 implements DialogInterface.OnClickListener
{
	final Radio102504 radio;
	OkListener2(Radio102504 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
