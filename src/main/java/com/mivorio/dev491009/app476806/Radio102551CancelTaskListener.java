/*
 * When the dialog is cancelled, cancels any running track info task with interruption, drops the
 * task and pending item references and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when its progress dialog is cancelled.
 */
final class Radio102551CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio102551 radio;

    Radio102551CancelTaskListener(Radio102551 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running the cancel does nothing, and dialog 3 is left as it is.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog(3);
        }
    }
}
