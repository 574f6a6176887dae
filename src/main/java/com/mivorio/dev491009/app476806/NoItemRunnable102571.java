/*
 * Tells the user that Radio102571 could not look up track info and removes its progress dialog.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

/**
 * Posted when dialog 3 is prepared without a pending item: drops the dialog and says so.
 */
final class NoItemRunnable102571 implements Runnable {
	final Radio102571 radio;

	NoItemRunnable102571(final Radio102571 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Removing the dialog lets the next showDialog(3) build a new one.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
