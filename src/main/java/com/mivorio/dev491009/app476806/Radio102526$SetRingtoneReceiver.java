/*
 * Receives the ringtone service's success and error broadcasts while the activity is started, and
 * consumes both without any visible reaction.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102526$SetRingtoneReceiver	extends BroadcastReceiver
{
	final Radio102526 radio;

	public Radio102526$SetRingtoneReceiver(Radio102526 parentActivity)
	{
		this.radio = parentActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only the action selects the branch; no extras are read.
		String action = intent.getAction();

		// Neither result is reported to the user.
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
