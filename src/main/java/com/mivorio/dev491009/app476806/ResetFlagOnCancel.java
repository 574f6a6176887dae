/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to gets
 * cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {
	final Radio102562 radio;

	ResetFlagOnCancel(final Radio102562 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
