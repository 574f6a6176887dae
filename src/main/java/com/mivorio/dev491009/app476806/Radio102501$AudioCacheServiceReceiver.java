/*
 * Holds a back-reference to the Radio102501 activity; on any broadcast it only copies that
 * reference into a local, so receiving changes no state.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
class Radio102501$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio102501 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio102501 _activity = activity;
	}
}
