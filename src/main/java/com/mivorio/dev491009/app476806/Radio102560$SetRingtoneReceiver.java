/*
 * Receives the ringtone service's success and error broadcasts for the radio activity, which
 * registers it in onStart and unregisters it in onStop; it holds a reference to that activity.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102560$SetRingtoneReceiver extends BroadcastReceiver {

	public Radio102560$SetRingtoneReceiver(Radio102560 radio) {
		super();
		activity = radio;
	}

	final Radio102560 activity;

	@Override public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
