/*
 * On cancel, stops any running track info task with interruption, clears the task and pending item
 * references and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when its progress dialog is cancelled.
 */
final class Radio102552CancelTaskListener implements DialogInterface.OnCancelListener {

    final Radio102552 radio;

    Radio102552CancelTaskListener(Radio102552 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // When no task is running, the cancel is a no-op and dialog 3 stays.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog(3);
        }
    }
}
