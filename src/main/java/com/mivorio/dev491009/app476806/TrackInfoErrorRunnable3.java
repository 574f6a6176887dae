/*
 * Closes loading dialog 3 and shows a long toast saying track info could not be retrieved. It
 * leaves the pending item, the task and the other track fields as they are.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable
{
	final Radio102502 radio;
	TrackInfoErrorRunnable3(Radio102502 radio)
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
