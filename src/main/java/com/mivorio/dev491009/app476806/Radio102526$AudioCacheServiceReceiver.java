package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver whose onReceive ignores every intent it is given.
 */
public class Radio102526$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio102526 radio;

	@Override
	public void onReceive(	Context context,
					Intent intent)
	{
		// Cache broadcasts cause no changes in the activity.
	}
}
