/*
 * When the dialog is cancelled, cancels any running track-info task with interruption, clears the
 * task and its pending item, and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelTaskOnCancel102564 implements DialogInterface.OnCancelListener {
	final Radio102564 radio;

	CancelTaskOnCancel102564(final Radio102564 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
