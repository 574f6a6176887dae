/*
 * When its dialog is cancelled with an infoTask pending, cancels it with interruption, clears
 * infoTask and pendingItem, and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class TaskCancelListenerForRadio102559 implements DialogInterface.OnCancelListener {

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.infoTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}

	final Radio102559 radio;

	TaskCancelListenerForRadio102559(Radio102559 panel) {
		radio = panel;
	}
}
