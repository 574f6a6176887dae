/*
 * Lets the user abort a track info lookup by cancelling the progress dialog. The running task is
 * cancelled and the pending item and task references are cleared.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog (3) stops the running track info task; without one it does
 * nothing.
 */
final class Radio102539TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio102539 radio;

	Radio102539TrackInfoProgressCancelListener(Radio102539 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			// true lets the running task's thread be interrupted.
			radio.trackInfoTask.cancel(true);
			// Nulled after the cancel, so a later cancel finds no task and does nothing.
			radio.trackInfoTask = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
