/*
 * Holds Radio102571 only to clear its showingTrackInfo flag on cancel; the dialog argument is not
 * used.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog clears showingTrackInfo, as its button does.
 */
final class TrackInfoCancelListener102571 implements DialogInterface.OnCancelListener {
	final Radio102571 radio;

	TrackInfoCancelListener102571(final Radio102571 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
