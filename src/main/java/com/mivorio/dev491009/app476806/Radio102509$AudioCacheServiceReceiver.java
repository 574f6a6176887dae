/*
 * Receives broadcasts for the radio activity and ignores every one, since onReceive has an empty
 * body.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102509$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio102509 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
