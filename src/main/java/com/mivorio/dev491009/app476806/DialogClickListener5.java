/*
 * Clears the showingTrackInfo flag of a Radio102518 on any button click, whatever the value of
 * which.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogClickListener5 implements DialogInterface.OnClickListener {

	final Radio102518 radio;

	DialogClickListener5(Radio102518 radio) {
		this.radio = radio;
	}

	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

}
