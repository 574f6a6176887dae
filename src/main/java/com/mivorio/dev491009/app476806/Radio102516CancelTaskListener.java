package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the dialog aborts any running track-info task, forgets the pending item and removes
 * dialog 3; it does nothing when no task is running.
 */
final class Radio102516CancelTaskListener implements DialogInterface.OnCancelListener {
	final Radio102516 radio;

	Radio102516CancelTaskListener(final Radio102516 r) {
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.infoTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
