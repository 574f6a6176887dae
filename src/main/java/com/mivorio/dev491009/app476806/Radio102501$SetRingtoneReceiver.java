/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR actions, which Radio102501 registers
 * it for in onStart. Both branches take no action, so these broadcasts change no state in the
 * activity.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the set ringtone service.
 */
class Radio102501$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio102501 activity;
	
	public Radio102501$SetRingtoneReceiver(Radio102501 activity) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do.
		} else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do.
		}
	}
}
