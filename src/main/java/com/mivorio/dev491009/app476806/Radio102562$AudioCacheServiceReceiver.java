package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a Radio102562 reference but ignores every broadcast it receives.
 */
public class Radio102562$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio102562 activity;
	
	@Override
	public void onReceive(Context context, Intent arg)
	{
		// Cache broadcasts are ignored by this screen
	}
}
