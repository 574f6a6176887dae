/*
 * Handles cancellation of a dialog: any running track-info task is cancelled with interruption
 * allowed, the task and its pending item are cleared, and dialog 3 is removed.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioScreenCancelListener implements DialogInterface.OnCancelListener {
	final Radio102537 screen;
	RadioScreenCancelListener(Radio102537 activity) {
		screen = activity;
	}
	@Override public final void onCancel(DialogInterface dialog) {
		if (screen.trackInfoTask != null) {
			screen.trackInfoTask.cancel(true);
			screen.trackInfoTask = null;
			screen.pendingTrackInfoItem = null;
			screen.removeDialog(3);
		}
	}
}
