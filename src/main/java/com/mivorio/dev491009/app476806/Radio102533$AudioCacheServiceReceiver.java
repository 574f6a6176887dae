/*
 * Receives a broadcast and reads the activity reference held in its field, taking no other action
 * on any intent.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102533$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio102533 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio102533 radio = activity;
	}
}
