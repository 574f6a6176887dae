/*
 * Cancel callback for Radio102504's track info dialog that clears showingTrackInfo, so the screen
 * no longer treats the dialog as shown.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Back on Radio102504's track info dialog: the dialog is no longer showing.
 */
final class Radio102504CancelListener implements DialogInterface.OnCancelListener
{
	final Radio102504 radio;
	Radio102504CancelListener(Radio102504 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
