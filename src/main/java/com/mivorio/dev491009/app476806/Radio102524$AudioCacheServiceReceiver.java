package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the {@link AudioCacheService}; it takes no action on them.
 */
public class Radio102524$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio102524 activity;

	/**
	 * Broadcasts are accepted and dropped; nothing in the activity changes.
	 */
	@Override
	public void onReceive(Context arg0, Intent arg1) {
	}
}
