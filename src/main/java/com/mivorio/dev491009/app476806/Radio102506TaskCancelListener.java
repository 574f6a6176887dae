/*
 * When its dialog is cancelled, cancels the pending info task, clears it and trackInfoItem through
 * Radio102506 helpers, then removes dialog id 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102506TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio102506 radio;

    Radio102506TaskCancelListener(Radio102506 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task nothing happens, not even the dialog removal.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            Radio102506.clearInfoTask(radio);
            Radio102506.clearTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }
}
