/*
 * When the dialog is cancelled while a track-info task exists, it cancels the task with
 * interruption allowed, clears the task and pending-item references and removes dialog 3. When
 * there is no task, it does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102544CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio102544 radio;

    Radio102544CancelTaskListener(Radio102544 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio102544.clearTrackInfoTask(this.radio);
            Radio102544.clearTrackInfoItem(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
