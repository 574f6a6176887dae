/*
 * Any button click on its dialog, whatever the which value, clears the panel's showingTrackInfo
 * flag as well here.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogClickListenerForRadio102559 implements DialogInterface.OnClickListener {

	DialogClickListenerForRadio102559(Radio102559 panel) {
		radio = panel;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

	final Radio102559 radio;
}
