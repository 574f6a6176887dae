/*
 * Broadcast receiver that holds a reference to the activity; onReceive copies that reference into
 * a local and does nothing more.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102544$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio102544 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio102544 safeActivity = activity;
	}
}
