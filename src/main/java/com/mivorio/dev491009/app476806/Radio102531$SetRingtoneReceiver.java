/*
 * Receives the ringtone service's success and error broadcasts and takes no action on either,
 * keeping the activity passed to its constructor.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102531$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio102531 activity;

	public Radio102531$SetRingtoneReceiver(Radio102531 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both actions are the ones registered for this receiver in the activity's onStart.
		if("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// ringtone is set successfully
		} else if("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
			// there was a problem setting the ringtone
		}
	}
}
