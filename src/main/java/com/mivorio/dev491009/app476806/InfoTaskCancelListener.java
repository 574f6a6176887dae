/*
 * Cancels the running track info task with interruption allowed, forgets it and the pending item,
 * and removes the loading dialog; with no task it does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class InfoTaskCancelListener implements DialogInterface.OnCancelListener {

    final Radio102543 radio;

    InfoTaskCancelListener(Radio102543 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(Radio102543.DIALOG_LOADING_TRACK_INFO);
        }
    }
}
