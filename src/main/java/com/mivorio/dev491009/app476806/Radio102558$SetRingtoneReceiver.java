/*
 * Receiver tied to the activity that tells the ringtone service's success broadcast apart from its
 * error broadcast; both branches are empty, so neither outcome changes the activity.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102558$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio102558 activity;
	
	public Radio102558$SetRingtoneReceiver(Radio102558 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}

		else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
