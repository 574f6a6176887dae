/*
 * Clears the activity's showingTrackInfo flag on any button click in its dialog, whichever button
 * was pressed.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener {
	final Radio102562 radio;

	ResetFlagOnClick(final Radio102562 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
