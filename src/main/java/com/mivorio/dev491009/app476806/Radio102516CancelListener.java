package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Clears the host's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
final class Radio102516CancelListener implements DialogInterface.OnCancelListener {
	final Radio102516 radio;

	Radio102516CancelListener(final Radio102516 r) {
		radio = r;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
