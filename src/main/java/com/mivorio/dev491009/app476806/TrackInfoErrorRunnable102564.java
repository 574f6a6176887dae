/*
 * Removes dialog 3, then shows a long toast saying the track info could not be fetched, from the
 * activity.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoErrorRunnable102564 implements Runnable {
	final Radio102564 radio;

	TrackInfoErrorRunnable102564(final Radio102564 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Remove the dialog
		radio.removeDialog(3);

		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
