/*
 * Leaves trackInfoItem and trackInfoTask as they are; it only removes dialog 3 and shows a long
 * toast with the unable_to_get_track_info text.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

/**
 * Posted when the progress dialog (3) has no item to read: drops the dialog and says so.
 */
final class Radio102542NoItemRunnable implements Runnable {
	final Radio102542 radio;

	Radio102542NoItemRunnable(Radio102542 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
