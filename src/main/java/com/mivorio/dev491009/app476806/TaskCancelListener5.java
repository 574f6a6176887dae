/*
 * When the dialog it listens to is cancelled, it cancels the running track-info loader, allowing
 * interruption, clears the loader and the pending item, and removes dialog 3. Without a loader it
 * does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class TaskCancelListener5 implements DialogInterface.OnCancelListener {

	final Radio102518 radio;

	TaskCancelListener5(Radio102518 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoLoader != null) {
			radio.trackInfoLoader.cancel(true);
			radio.trackInfoLoader = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(3);
		}
	}

}
