package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the dialog aborts any running track-info loader, forgets its item and removes dialog
 * 3; it does nothing when no loader is running.
 */
final class Radio102517CancelTaskListener implements DialogInterface.OnCancelListener {
	final Radio102517 radio;

	Radio102517CancelTaskListener(final Radio102517 r) {
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(radio.trackInfoLoader != null) {
			radio.trackInfoLoader.cancel(true);
			radio.trackInfoLoader = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
