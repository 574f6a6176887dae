/*
 * Removes Radio102507's progress dialog and shows a long toast saying track info is unavailable.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

/**
 * No track to look up on Radio102507: the "getting track info" dialog goes and a toast says so.
 */
final class NullRunnable implements Runnable
{
	final Radio102507 radio;

	NullRunnable(Radio102507 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		// Removing the dialog lets a later showDialog(3) build it afresh.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
