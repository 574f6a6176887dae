package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Clears the host's showingTrackInfo flag when any button of the dialog it listens to is clicked.
 */
final class Radio102517ClickListener implements DialogInterface.OnClickListener {
	final Radio102517 radio;

	Radio102517ClickListener(final Radio102517 r) {
		radio = r;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
