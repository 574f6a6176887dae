/*
 * The which argument is ignored, so any button this listener is attached to clears the flag the
 * same way Radio102541DialogCancelListener does.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog (2) clears showingTrackInfo.
 */
final class Radio102541DialogOkListener implements DialogInterface.OnClickListener {
	final Radio102541 radio;

	Radio102541DialogOkListener(Radio102541 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
