/*
 * When the dialog is cancelled while an info task exists, it cancels the task with interruption
 * allowed, clears the task and pending-item references and removes dialog 3. When there is no
 * task, it does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102545CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio102545 radio;

    Radio102545CancelTaskListener(Radio102545 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            Radio102545.clearTrackInfoTask(this.radio);
            Radio102545.clearPendingTrackItem(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
