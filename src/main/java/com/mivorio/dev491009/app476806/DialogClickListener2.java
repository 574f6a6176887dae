/*
 * Any button click on its dialog, whatever the which value, clears the panel's showingTrackInfo
 * flag as well.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {

	DialogClickListener2(Radio102558 panel) {
		radio = panel;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

	final Radio102558 radio;
}
