/*
 * Broadcast receiver that keeps a package-visible reference to the Radio102536 activity; its
 * onReceive only reads that field and changes nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102536$AudioCacheServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio102536 activity = this.activity;
	}

	Radio102536 activity;
}
