package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from SetRingtoneService. No action is taken on them.
 */
public class Radio102520$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio102520 activity;

	public Radio102520$SetRingtoneReceiver(Radio102520 radio) {
		activity = radio; // Keep reference to controlling activity
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both RINGTONE_SET and ERROR arrive here and are matched, but neither changes activity
		// state or shows anything to the user.
		if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
		}
	}

}
