/*
 * Any button click on the dialog resets radio.showingTrackInfo to false, so the track-info dialog
 * is no longer marked as showing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ClearPlayFlagOnClickAlt implements DialogInterface.OnClickListener {
	
	private final Radio102497 radio;
	
	ClearPlayFlagOnClickAlt(final Radio102497 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
