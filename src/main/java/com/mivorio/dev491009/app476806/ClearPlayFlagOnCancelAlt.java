/*
 * Cancelling the dialog resets radio.showingTrackInfo to false, so the track-info dialog is no
 * longer marked as showing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ClearPlayFlagOnCancelAlt implements DialogInterface.OnCancelListener {
	
	private final Radio102497 radio;
	
	ClearPlayFlagOnCancelAlt(final Radio102497 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
