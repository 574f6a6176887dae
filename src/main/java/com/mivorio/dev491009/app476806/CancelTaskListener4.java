/*
 * Handles a cancelled progress dialog by cancelling any running trackInfoTask, clearing it and
 * pendingTrackItem, and removing dialog 3. If no task is running, it does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
    final Radio102568 radio;

    CancelTaskListener4(Radio102568 radio2) {
        this.radio = radio2;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            // cancel(true) allows the worker thread to be interrupted, not just flagged.
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog(3);
        }
    }
}
