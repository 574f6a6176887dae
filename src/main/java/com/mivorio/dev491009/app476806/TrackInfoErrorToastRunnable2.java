/*
 * Error path for track info on Radio102503: removes loading dialog 3, then shows a long toast
 * saying the track info could not be obtained.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable2 implements Runnable
{
	final Radio102503 radio;
	TrackInfoErrorToastRunnable2(Radio102503 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run() 
	{
		radio.removeDialog(3);	// First, remove the 'loading' dialog
		// The literal 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
	}
	
}
