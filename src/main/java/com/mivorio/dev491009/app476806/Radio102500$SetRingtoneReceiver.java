/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity but
 * takes no action on either.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102500$SetRingtoneReceiver extends BroadcastReceiver {
		
		final Radio102500 radio;
		
		public Radio102500$SetRingtoneReceiver(final Radio102500 activity) {
			radio = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			// Both actions, and any other, end without effect.
			if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
