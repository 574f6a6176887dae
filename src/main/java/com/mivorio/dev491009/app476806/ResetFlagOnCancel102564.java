/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to gets
 * cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagOnCancel102564 implements DialogInterface.OnCancelListener {
	final Radio102564 radio;

	ResetFlagOnCancel102564(final Radio102564 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
