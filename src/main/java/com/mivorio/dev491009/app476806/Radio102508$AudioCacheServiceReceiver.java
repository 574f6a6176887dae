package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every broadcast; the activity field is never assigned in this class.
 */
public class Radio102508$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio102508 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling on this screen
	}
}
