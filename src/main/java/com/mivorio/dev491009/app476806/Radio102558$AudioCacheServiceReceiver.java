/*
 * Broadcast receiver that holds a reference to the activity, but its onReceive only copies that
 * reference into a local and acts on no broadcast.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102558$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio102558 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio102558 activity = this.activity; 
	}
}
