/*
 * Receiver holding a reference to the radio activity; its onReceive takes no action for any
 * intent.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102567$AudioCacheServiceReceiver
		extends BroadcastReceiver
{
	Radio102567 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
