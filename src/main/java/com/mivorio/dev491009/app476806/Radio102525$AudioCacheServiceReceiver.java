/*
 * Broadcast receiver that keeps a package-visible reference to a Radio102525 activity. No
 * constructor sets the field, so code in the same package assigns it directly.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102525$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio102525 activity;

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio102525 current = activity;
	}

}
