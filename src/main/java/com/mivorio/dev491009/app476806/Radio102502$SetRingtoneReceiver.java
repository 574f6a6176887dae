/*
 * Broadcast receiver registered by the activity for the ringtone service's RINGTONE_SET and ERROR
 * actions. onReceive reads the intent's action and compares it with those names without changing
 * any state.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the service that sets ringtones and notification sounds.
 */
public class Radio102502$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio102502 activity;

	public Radio102502$SetRingtoneReceiver(Radio102502 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
		}

	}
}
