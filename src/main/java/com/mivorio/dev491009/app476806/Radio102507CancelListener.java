/*
 * Only the flag changes; the dialog and the stored trackInfo values are left as they are.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Back on Radio102507's track info dialog: the dialog is no longer showing.
 */
final class Radio102507CancelListener implements DialogInterface.OnCancelListener
{
	final Radio102507 radio;

	Radio102507CancelListener(Radio102507 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
