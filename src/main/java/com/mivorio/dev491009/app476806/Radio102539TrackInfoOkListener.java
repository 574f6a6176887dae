/*
 * Clears showingTrackInfo when OK is pressed; the cancel listener does the same for a cancelled
 * dialog.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog (2) clears showingTrackInfo.
 */
final class Radio102539TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio102539 radio;

	Radio102539TrackInfoOkListener(Radio102539 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
