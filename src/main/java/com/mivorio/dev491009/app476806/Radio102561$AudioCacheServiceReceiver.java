/*
 * Broadcast receiver holding a Radio102561 reference that accepts audio cache broadcasts and
 * leaves every one of them unhandled.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102561$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio102561 radio;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cache broadcasts are not handled here.
	}
}
