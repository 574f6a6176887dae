/*
 * Listens, on behalf of the radio activity, for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts, which onStart registers; it tells the two actions apart but takes no action for
 * either.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102567$SetRingtoneReceiver
		extends BroadcastReceiver
{
	final Radio102567 activity;

	public Radio102567$SetRingtoneReceiver(Radio102567 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
