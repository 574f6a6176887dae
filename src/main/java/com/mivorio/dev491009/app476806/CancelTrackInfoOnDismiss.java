/*
 * When the dialog is cancelled during a track-info lookup, it cancels that task with interruption,
 * clears the task and pending item, and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelTrackInfoOnDismiss implements DialogInterface.OnCancelListener {
	
	private final Radio102496 radio;
	
	CancelTrackInfoOnDismiss(final Radio102496 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(3);
		}
	}
}
