/*
 * Listens for the ringtone service's success and error broadcasts; both actions are matched, but
 * neither one changes anything on the screen.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102562$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio102562 activity;

	public Radio102562$SetRingtoneReceiver(Radio102562 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent arg)
	{
		String action = arg.getAction();
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action))
		{
		}
	}

}
