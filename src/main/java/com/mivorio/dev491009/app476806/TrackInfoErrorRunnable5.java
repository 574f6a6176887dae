/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoErrorRunnable5
	implements Runnable
{

	final Radio102515 radio;

	TrackInfoErrorRunnable5(Radio102515 radio)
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
