/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity it is built
 * with; neither branch changes any state or shows anything.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast intents sent by the SetRingtoneService.
 */
public class Radio102513$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio102513 activity;

	public Radio102513$SetRingtoneReceiver(Radio102513 act) {
		activity = act;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		final String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
			return;
		}
	}
}
