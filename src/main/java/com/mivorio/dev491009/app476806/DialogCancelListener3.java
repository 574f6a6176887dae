/*
 * When its dialog is cancelled, clears the panel's showingTrackInfo flag so the info dialog no
 * longer counts as shown.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

	DialogCancelListener3(Radio102558 panel) {
		radio = panel;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

	final Radio102558 radio;
}
