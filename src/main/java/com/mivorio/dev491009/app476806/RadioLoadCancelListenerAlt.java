/*
 * When the loading dialog is cancelled, stops the running track-info task, drops the pending item
 * being looked up and removes dialog 3; does nothing when no task is held.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioLoadCancelListenerAlt implements DialogInterface.OnCancelListener {

    final Radio102567 radio;

    RadioLoadCancelListenerAlt(Radio102567 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
