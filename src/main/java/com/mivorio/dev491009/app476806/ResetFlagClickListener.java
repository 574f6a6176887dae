/*
 * Clears the screen's showingTrackInfo flag whenever a dialog button is clicked, whichever button
 * it was.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagClickListener implements DialogInterface.OnClickListener {
	final Radio102538 screen;
	ResetFlagClickListener(Radio102538 activity) {
		screen = activity;
	}
	@Override public final void onClick(DialogInterface dialog, int which) {
		screen.showingTrackInfo = false;
	}
}
