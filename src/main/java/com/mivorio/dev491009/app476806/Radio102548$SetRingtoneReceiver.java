/*
 * Broadcast receiver that Radio102548 registers in onStart for the ringtone service's RINGTONE_SET
 * and ERROR actions. onReceive matches the action string exactly and takes no action for either
 * result, so neither outcome reaches the user.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102548$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio102548 activity;

	public Radio102548$SetRingtoneReceiver(Radio102548 activity) {
		super();
		this.activity = (activity);
	}

	@Override
	public void onReceive(Context context, Intent broadcast) {
		String action = broadcast.getAction();
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}
