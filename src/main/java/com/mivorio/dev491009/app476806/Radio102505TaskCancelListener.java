/*
 * When its dialog is cancelled, cancels the pending info task and clears infoTask and
 * trackInfoItem, then removes dialog id 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102505TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio102505 radio;

    Radio102505TaskCancelListener(Radio102505 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task nothing happens, so the dialog stays as it is.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
