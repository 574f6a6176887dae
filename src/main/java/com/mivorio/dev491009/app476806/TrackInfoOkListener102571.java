/*
 * Pairs with TrackInfoCancelListener102571 so that both ways of closing Radio102571's track info
 * dialog clear showingTrackInfo; which button was pressed is ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * The track info dialog's button: the dialog is no longer showing.
 */
final class TrackInfoOkListener102571 implements DialogInterface.OnClickListener {
	final Radio102571 radio;

	TrackInfoOkListener102571(final Radio102571 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
