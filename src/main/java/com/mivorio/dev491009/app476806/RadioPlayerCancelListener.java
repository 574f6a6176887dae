package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioPlayerCancelListener implements DialogInterface.OnCancelListener {
	final Radio102538 screen;
	RadioPlayerCancelListener(Radio102538 activity) {
		screen = activity;
	}
	@Override public final void onCancel(DialogInterface dialog) {
		// Acts only while an info task exists: cancels it, clears its state, then closes dialog 3.
		if (screen.infoTask != null) {
			screen.infoTask.cancel(true);
			screen.infoTask = null;
			screen.pendingInfoItem = null;
			screen.removeDialog(3);
		}
	}
}
