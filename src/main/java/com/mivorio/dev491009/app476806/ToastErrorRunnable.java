/*
 * Removes dialog 3 and shows a long toast saying track information could not be fetched.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {

	ToastErrorRunnable(Radio102558 panel) {
		radio = panel;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast
				.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}

	final Radio102558 radio;
}
