/*
 * When its dialog is cancelled, interrupts the owner's running track-info task and clears the
 * task, the pending item and dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelPlaybackListener implements DialogInterface.OnCancelListener {
    final Radio102526 radio;
    CancelPlaybackListener(Radio102526 owner) {
        this.radio = owner;
    }

    @Override
	public final void onCancel(DialogInterface dialog) {
        // With no task in flight nothing happens, so a second cancel has no effect.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            
            radio.trackInfoTask = null;
            radio.trackItem = null;
            radio.removeDialog(3);
        }
    }
}
