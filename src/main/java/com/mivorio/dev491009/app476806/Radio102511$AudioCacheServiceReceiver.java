/*
 * Receives broadcasts into an onReceive that takes no action on any intent, with a radio field
 * that is never assigned here.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102511$AudioCacheServiceReceiver extends BroadcastReceiver{

	Radio102511 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
