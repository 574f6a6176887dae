/*
 * Any button click on the dialog clears radio.showingTrackInfo, so the track-info dialog is no
 * longer marked as showing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ClearPlayFlagOnClick implements DialogInterface.OnClickListener {
	
	private final Radio102496 radio;
	
	ClearPlayFlagOnClick(final Radio102496 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
