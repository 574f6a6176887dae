/*
 * Receiver for audio cache broadcasts that takes no action on any intent it gets; its activity
 * field is not read anywhere in this class.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102529$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio102529 activity;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
