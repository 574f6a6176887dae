/*
 * Broadcast receiver that keeps a field for the radio activity and reads it whenever a broadcast
 * arrives, changing nothing else.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102560$AudioCacheServiceReceiver extends BroadcastReceiver {
	@SuppressWarnings("unused")
	Radio102560 activity;

	@SuppressWarnings("unused")
	@Override public void onReceive(Context context, Intent intent) {
		Radio102560 activity = this.activity;
	}
}
