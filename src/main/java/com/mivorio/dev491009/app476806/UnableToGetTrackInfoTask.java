package com.mivorio.dev491009.app476806;

import android.widget.Toast;

/**
 * Used when track info cannot be obtained: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
final class UnableToGetTrackInfoTask implements Runnable {
	
	private final Radio102496 radio;
	
	UnableToGetTrackInfoTask(final Radio102496 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast failToast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		failToast.show();
	}
}
