/*
 * When the dialog it listens to is cancelled, clears the panel's showingTrackInfo flag so the info
 * dialog stops counting as shown.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogCancelListenerForRadio102559 implements DialogInterface.OnCancelListener {

	DialogCancelListenerForRadio102559(Radio102559 panel) {
		radio = panel;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

	final Radio102559 radio;
}
