package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps a screen field but reacts to nothing; every broadcast is ignored.
 */
public class Radio102559$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio102559 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in this screen.
	}

}
