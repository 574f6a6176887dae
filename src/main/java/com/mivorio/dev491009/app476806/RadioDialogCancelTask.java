/*
 * When the dialog is cancelled, cancels any running track info task, clears the pending item and
 * task, and removes dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioDialogCancelTask implements DialogInterface.OnCancelListener {

    final Radio102501 radio;

    RadioDialogCancelTask(Radio102501 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.pendingTrackItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
