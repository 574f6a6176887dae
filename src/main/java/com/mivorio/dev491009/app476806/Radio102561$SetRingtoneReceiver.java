/*
 * Receives SetRingtoneService result broadcasts for the Radio102561 activity, which registers it
 * in onStart and unregisters it in onStop; both the success and error actions are matched, but
 * neither changes anything.
 */
package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio102561$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio102561 radio;

	public Radio102561$SetRingtoneReceiver(final Radio102561 pActivity) {
		super();
		radio = pActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Neither result needs any handling here.
		if ("com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
