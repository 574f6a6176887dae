/*
 * When the loading dialog is cancelled, this stops the running track info loader with
 * interruption, clears it and pendingTrackItem, and removes LOADING_TRACK_DIALOG. If no loader is
 * set, nothing changes.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102531CancelTaskListener implements DialogInterface.OnCancelListener {
    Radio102531CancelTaskListener(Radio102531 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(Radio102531.LOADING_TRACK_DIALOG);
        }
    }

    final Radio102531 radio;
}
