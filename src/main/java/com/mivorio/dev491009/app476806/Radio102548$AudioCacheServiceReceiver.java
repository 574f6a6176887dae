/*
 * Broadcast receiver holding a Radio102548 in a package-visible field that no constructor sets.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102548$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio102548 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio102548 activity = this.activity;
	}

}
