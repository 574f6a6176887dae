/*
 * Clears showingTrackInfo when dialog 2 is cancelled. Both track-info callbacks and the error
 * runnable set that flag to true right before showDialog(2).
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog (2), e.g. with the back key, clears showingTrackInfo.
 */
final class Radio102546TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio102546 radio;

	Radio102546TrackInfoCancelListener(Radio102546 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
