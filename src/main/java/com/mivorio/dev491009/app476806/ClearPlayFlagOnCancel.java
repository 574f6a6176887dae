/*
 * Cancelling the dialog clears radio.showingTrackInfo, so the track-info dialog is no longer
 * marked as showing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ClearPlayFlagOnCancel implements DialogInterface.OnCancelListener {
	
	private final Radio102496 radio;
	
	ClearPlayFlagOnCancel(final Radio102496 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
