/*
 * Broadcast receiver holding the activity reference; on each broadcast it only copies that
 * reference into a local and changes nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102497$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio102497 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio102497 activity = this.activity;
	}

}
