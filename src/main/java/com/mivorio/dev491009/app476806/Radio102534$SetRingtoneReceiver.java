package com.mivorio.dev491009.app476806;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} that listens for status updates
 * from a {@link SetRingtoneService} service.
 */
public class Radio102534$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * The activity that created this broadcast receiver.
	 */
	final Radio102534 activity;

	/**
	 * Constructor.
	 *
	 * @param activity The Radio102534 activity that is
	 * 	interested in ringtone status updates.
     */
	public Radio102534$SetRingtoneReceiver(final Radio102534 activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// RINGTONE_SET and ERROR are both matched, but neither changes any state or shows
		// anything.
		String action = intent.getAction();
		if (!"com.mivorio.dev491009.app476806.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev491009.app476806.SetRingtoneService.ERROR".equals(action);
		}
	}

}
