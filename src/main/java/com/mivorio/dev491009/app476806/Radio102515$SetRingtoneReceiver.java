/*
 * Receives SetRingtoneService broadcasts for the activity. For any action other than RINGTONE_SET
 * it tests whether the action is ERROR, and it changes no activity state.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102515$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio102515 activity;

	public Radio102515$SetRingtoneReceiver(Radio102515 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
			boolean error = "com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
		}
	}
}
