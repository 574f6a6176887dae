/*
 * Listens for the ringtone service's success and error broadcasts. It recognises both actions, but
 * neither one changes the activity.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102533$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio102533 activity;

	public Radio102533$SetRingtoneReceiver(Radio102533 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent i) {
		String action = i.getAction();
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
