/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity,
 * telling them apart by intent action. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102539$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio102539 radio;
	
	public Radio102539$SetRingtoneReceiver(Radio102539 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
