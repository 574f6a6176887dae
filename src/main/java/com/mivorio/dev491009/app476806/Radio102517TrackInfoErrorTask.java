package com.mivorio.dev491009.app476806;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
final class Radio102517TrackInfoErrorTask implements Runnable {
	final Radio102517 radio;

	Radio102517TrackInfoErrorTask(Radio102517 r) {
		radio = r;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
