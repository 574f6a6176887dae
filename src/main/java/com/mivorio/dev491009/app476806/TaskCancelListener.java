/*
 * If a track-info task is pending when its dialog is cancelled, cancels that task with
 * interruption, clears the task and item, and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.pendingTask != null) {
			radio.pendingTask.cancel(true);
			radio.pendingTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}

	final Radio102558 radio;

	TaskCancelListener(Radio102558 panel) {
		radio = panel;
	}
}
