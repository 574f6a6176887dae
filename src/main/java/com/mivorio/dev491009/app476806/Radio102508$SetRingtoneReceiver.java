package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for RINGTONE_SET and ERROR; neither action changes the screen.
 */
public class Radio102508$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio102508 activity;

	public Radio102508$SetRingtoneReceiver(Radio102508 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// No UI change when the ringtone is set
		} else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
			// No UI change when setting the ringtone fails
		}
	}
}
