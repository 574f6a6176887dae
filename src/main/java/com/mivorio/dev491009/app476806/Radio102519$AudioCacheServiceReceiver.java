/*
 * A broadcast receiver bound to the radio activity whose onReceive ignores every cache intent it
 * is given.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102519$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio102519 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}

}
