/*
 * When the dialog is cancelled, clears the screen's showingTrackInfo flag so the track info is no
 * longer marked as showing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {
	final Radio102538 screen;
	ResetFlagCancelListener(Radio102538 activity) {
		screen = activity;
	}
	@Override public final void onCancel(DialogInterface dialog) {
		screen.showingTrackInfo = false;
	}
}
