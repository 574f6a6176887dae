/*
 * On a dialog cancel, interrupts and drops the running track-info task, clears the item it was for
 * and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio102511 radio;

    CancelTaskCancelListener(Radio102511 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Once the task is cleared, a later cancel does nothing, including leaving dialog 3 alone.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.infoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
