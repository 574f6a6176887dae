/*
 * When run, removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
	final Radio102538 screen;
	ShowTrackInfoErrorRunnable(Radio102538 activity) {
		screen = activity;
	}
	@Override public final void run() {
		screen.removeDialog(3);
		Toast.makeText(screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
