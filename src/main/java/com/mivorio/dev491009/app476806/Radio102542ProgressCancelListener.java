/*
 * Undoes the lookup state that the info callbacks would otherwise clear: the task, trackInfoItem
 * and dialog 3 itself.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog (3) stops the running track info task; without one it does
 * nothing.
 */
final class Radio102542ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio102542 radio;

	Radio102542ProgressCancelListener(Radio102542 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			// true lets the running task's thread be interrupted.
			radio.trackInfoTask.cancel(true);
			// With the task cleared, a second cancel finds nothing and does nothing.
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
