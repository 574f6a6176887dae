/*
 * Both arguments are ignored. Any click routed here only clears the flag that the track-info
 * callbacks set before opening dialog 2.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog (2) clears showingTrackInfo.
 */
final class Radio102546TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio102546 radio;

	Radio102546TrackInfoOkListener(Radio102546 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
