/*
 * When the loading dialog is cancelled, stops the running track-info task, drops the item being
 * looked up and removes dialog 3; does nothing when no task is held.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioLoadCancelListener implements DialogInterface.OnCancelListener {

    final Radio102565 radio;

    RadioLoadCancelListener(Radio102565 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
