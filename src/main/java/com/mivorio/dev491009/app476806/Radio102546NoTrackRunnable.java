/*
 * Removes dialog 3 and shows a long toast. Unlike the error runnable, it sets no track-info fields
 * and never opens dialog 2.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

/**
 * Posted when the progress dialog (3) has no item to read: drops the dialog and says so.
 */
final class Radio102546NoTrackRunnable implements Runnable {
	final Radio102546 radio;

	Radio102546NoTrackRunnable(Radio102546 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
