package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the Audio Cache Service. The activity does not
 * act on them.
 */
public class Radio102520$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio102520 activity;

	/**
	 * Ignores every broadcast, so this receiver never changes activity state.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
