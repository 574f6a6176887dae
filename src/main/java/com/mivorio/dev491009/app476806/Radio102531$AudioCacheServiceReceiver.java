/*
 * Receives audio-cache broadcasts but takes no action on any of them, holding only the owning
 * activity reference.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102531$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio102531 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// no cache broadcasts are handled
	}
}
