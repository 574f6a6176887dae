/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts and takes no action on either.
 * The activity registers it in onStart and unregisters it in onStop, so the radio reference it
 * holds is used only while the activity is started.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102509$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio102509 radio;
	
	public Radio102509$SetRingtoneReceiver(Radio102509 radio) {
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
