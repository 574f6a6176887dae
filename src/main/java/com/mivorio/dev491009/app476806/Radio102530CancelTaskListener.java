/*
 * When the dialog is cancelled, this stops a running track info task with interruption, clears the
 * task and trackInfoItem, and removes dialog 3. If no task is set, nothing changes.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102530CancelTaskListener implements DialogInterface.OnCancelListener {
    Radio102530CancelTaskListener(Radio102530 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio102530 radio;
}
