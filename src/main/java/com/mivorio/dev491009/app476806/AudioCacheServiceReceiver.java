/*
 * Broadcast receiver with a package-visible Radio102504 field; onReceive copies that field into a
 * local and changes nothing else.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio102504 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio102504 activity = this.activity;
	}
}
