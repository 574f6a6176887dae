/*
 * When the dialog is cancelled during a track-info load, it cancels the load with interruption,
 * drops the task and pending track, and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelTrackInfoOnDismissAlt implements DialogInterface.OnCancelListener {
	
	private final Radio102497 radio;
	
	CancelTrackInfoOnDismissAlt(final Radio102497 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.infoLoadTask != null) {
			radio.infoLoadTask.cancel(true);
			radio.infoLoadTask = null;
			radio.pendingTrack = null;
			radio.removeDialog(3);
		}
	}
}
