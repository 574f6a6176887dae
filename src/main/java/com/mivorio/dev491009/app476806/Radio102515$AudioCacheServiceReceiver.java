/*
 * Broadcast receiver that, on any intent it gets, calls Radio102515.supportsCaching() and takes no
 * further action.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102515$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio102515 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio102515.supportsCaching();
	}
}
