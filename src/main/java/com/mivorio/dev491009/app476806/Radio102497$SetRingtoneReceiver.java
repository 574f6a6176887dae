/*
 * Receiver the activity registers for the ringtone service's success and error broadcasts; it
 * reads the action and matches it against both, changes no state, and keeps only the activity
 * reference it was built with.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102497$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio102497 activity;

	public Radio102497$SetRingtoneReceiver(final Radio102497 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		String action = intent.getAction();

		// Both broadcasts are currently ignored.
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action))
		{
		}
	}

}
