/*
 * Closes Radio102504's progress dialog (id 3) and shows a long toast in place of the track info.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

/**
 * No track to look up on Radio102504: the "getting track info" dialog goes and a toast says so.
 */
final class ShowNoTrackRunnable implements Runnable
{
	final Radio102504 radio;
	ShowNoTrackRunnable(Radio102504 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
