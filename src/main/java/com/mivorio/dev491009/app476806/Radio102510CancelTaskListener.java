/*
 * When the attached dialog is cancelled, cancels any running track-info task with interruption,
 * forgets the pending item and the task, and removes dialog 3 so that it is created afresh next
 * time. With no task running, nothing happens.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102510CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio102510 radio;

    Radio102510CancelTaskListener(Radio102510 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.pendingTrackInfoItem = null;
            this.radio.trackInfoTask = null;
            this.radio.removeDialog(3);
        }

        return;
    }
}
