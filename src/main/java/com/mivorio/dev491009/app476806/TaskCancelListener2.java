/*
 * When the dialog is cancelled while a track-info task exists, calls cancel(true) on it, clears it
 * and the pending item, and closes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class TaskCancelListener2
implements DialogInterface.OnCancelListener {
    final Radio102495 radio;

    TaskCancelListener2(Radio102495 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog(3);
        }
    }
}
