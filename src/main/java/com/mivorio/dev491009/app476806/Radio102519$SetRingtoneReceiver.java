/*
 * Registered by the radio activity in onStart and unregistered in onStop, it listens for the
 * ringtone service's success and error broadcasts; both branches are empty, so neither result
 * changes the screen.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102519$SetRingtoneReceiver extends BroadcastReceiver {

		final Radio102519 radio;

		public Radio102519$SetRingtoneReceiver(Radio102519 radio) {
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
