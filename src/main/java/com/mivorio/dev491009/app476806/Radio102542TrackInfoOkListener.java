/*
 * Both arguments are ignored, so any click routed here only clears the flag that the track-info
 * callback raised before opening dialog 2.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog (2) clears showingTrackInfo.
 */
final class Radio102542TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio102542 radio;

	Radio102542TrackInfoOkListener(Radio102542 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
