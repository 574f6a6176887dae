/*
 * Cancelling dialog 3 cancels the pending lookup task. It also clears the task reference and
 * trackInfoItem, so a later lookup does not see the old task or item. The dialog is removed as
 * well.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog (3) stops the running track info task; without one it does
 * nothing.
 */
final class Radio102546ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio102546 radio;

	Radio102546ProgressCancelListener(Radio102546 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.pendingLoadTask != null) {
			// true lets the running task's thread be interrupted.
			radio.pendingLoadTask.cancel(true);
			radio.pendingLoadTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
