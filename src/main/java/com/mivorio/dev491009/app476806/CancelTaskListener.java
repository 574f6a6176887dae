package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * On dialog cancel, stops a running track-info task, forgets its pending item and removes dialog
 * 3; with no task set, nothing happens.
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio102536 radio;
    
    CancelTaskListener(Radio102536 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            // Passing true lets the running task be interrupted.
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog(3);
        }
    }
}
