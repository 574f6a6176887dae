/*
 * Clears the showingTrackInfo flag of a Radio102518 when the dialog it listens to is cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogCancelListener7 implements DialogInterface.OnCancelListener {

	final Radio102518 radio;

	DialogCancelListener7(Radio102518 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

}
