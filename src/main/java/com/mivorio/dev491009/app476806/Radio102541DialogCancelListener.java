/*
 * Keeps showingTrackInfo false when dialog 2 closes without its OK button, which
 * Radio102541DialogOkListener handles in the same way.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog (2), e.g. with the back key, clears showingTrackInfo.
 */
final class Radio102541DialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio102541 radio;

	Radio102541DialogCancelListener(Radio102541 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
