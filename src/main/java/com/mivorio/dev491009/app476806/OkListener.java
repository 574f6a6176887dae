/*
 * Clears Radio102507's showingTrackInfo flag when OK is pressed, so the screen no longer counts
 * its info dialog as open.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * OK on Radio102507's track info dialog: the dialog is no longer showing.
 */
final class OkListener implements DialogInterface.OnClickListener
{
	final Radio102507 radio;

	OkListener(Radio102507 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
