/*
 * Clears Radio102571's lookup state when the user backs out, so no lookup stays recorded on the
 * screen.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the lookup; with no lookup running nothing
 * happens.
 */
final class InfoProgressCancelListener102571 implements DialogInterface.OnCancelListener {
	final Radio102571 radio;

	InfoProgressCancelListener102571(final Radio102571 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			// Task and pending item are both nulled, so a repeated cancel returns at once.
			radio.trackInfoTask = null;
			radio.pendingTrackInfoItem = null;
			// Removing the dialog, not just dismissing it, makes the next showDialog(3) build it
			// afresh.
			radio.removeDialog(3);
		}
	}
}
