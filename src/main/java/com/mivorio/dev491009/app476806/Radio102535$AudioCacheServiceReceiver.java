/*
 * Broadcast receiver tied to a Radio102535 screen through a package-visible field that this class
 * never assigns; receiving a broadcast changes nothing on the screen.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102535$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio102535 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio102535 screen = this.radio;
	}
}
