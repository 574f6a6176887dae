/*
 * Undoes the true that the track-info callback sets on showingTrackInfo just before showDialog(2).
 * With the OK listener, it covers both ways that dialog closes.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog (2), e.g. with the back key, clears showingTrackInfo.
 */
final class Radio102542TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio102542 radio;

	Radio102542TrackInfoCancelListener(Radio102542 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
