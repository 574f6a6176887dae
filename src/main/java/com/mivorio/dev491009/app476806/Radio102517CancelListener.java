package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Clears the host's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
final class Radio102517CancelListener implements DialogInterface.OnCancelListener {
	final Radio102517 radio;

	Radio102517CancelListener(final Radio102517 r) {
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
