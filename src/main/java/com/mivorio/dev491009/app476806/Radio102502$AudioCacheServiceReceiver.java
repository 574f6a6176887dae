/*
 * Broadcast receiver whose onReceive only calls the activity's static hasCacheSupport check and
 * ignores the value it returns.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102502$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio102502 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio102502.hasCacheSupport();
	}
}
