/*
 * Removes dialog 3 and shows a long toast (duration 1) with the unable_to_get_track_info string on
 * the Radio102518.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class UnableTrackInfoToastRunnable implements Runnable {

	final Radio102518 radio;

	UnableTrackInfoToastRunnable(Radio102518 radio) {
		this.radio = radio;
	}

	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
	}

}
