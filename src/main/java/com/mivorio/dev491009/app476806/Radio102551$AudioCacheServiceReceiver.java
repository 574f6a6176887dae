/*
 * Broadcast receiver linked to a Radio102551 activity through its radio field. onReceive reads
 * that field into a local and does nothing else.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102551$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio102551 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio102551 activity = radio;
	}
}
