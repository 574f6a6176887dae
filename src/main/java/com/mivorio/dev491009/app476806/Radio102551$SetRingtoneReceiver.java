/*
 * Broadcast receiver for the ringtone service's RINGTONE_SET and ERROR actions, registered in
 * Radio102551.onStart. onReceive compares the action with both names and changes nothing in the
 * activity.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102551$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio102551 radio;

	public Radio102551$SetRingtoneReceiver(Radio102551 activity)
	{
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String s = intent.getAction();
		if(!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(s))
			"com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(s);
	}
}
