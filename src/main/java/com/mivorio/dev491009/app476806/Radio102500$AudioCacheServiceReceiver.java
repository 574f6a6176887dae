/*
 * Broadcast receiver with a field for the radio activity; onReceive takes no action on any
 * broadcast.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102500$AudioCacheServiceReceiver extends BroadcastReceiver  {

	Radio102500 radio;
	
	@Override
    public void onReceive(Context context, Intent intent) {
	}
	
}
