/*
 * Clears the activity's showingTrackInfo flag on any button click in its dialog, whichever button
 * was pressed, ignoring which.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagOnClick102564 implements DialogInterface.OnClickListener {
	final Radio102564 radio;

	ResetFlagOnClick102564(final Radio102564 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
