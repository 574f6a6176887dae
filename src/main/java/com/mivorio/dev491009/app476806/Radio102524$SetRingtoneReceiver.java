package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver gets responses for events from the {@link SetRingtoneService};
 * it takes no action on them.
 */
public class Radio102524$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio102524 activity;

	public Radio102524$SetRingtoneReceiver(Radio102524 radio102524) {
		activity = radio102524;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		// RINGTONE_SET and ERROR are the two actions registered for in onStart; neither changes
		// the activity.
		if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
		}
	}
}
