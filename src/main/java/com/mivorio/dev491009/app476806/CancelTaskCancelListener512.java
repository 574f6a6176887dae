package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog aborts the pending track-info lookup.
 */
final class CancelTaskCancelListener512 implements DialogInterface.OnCancelListener {
    final Radio102512 radio;

    CancelTaskCancelListener512(Radio102512 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no lookup was started, so the dialog is not removed twice.
        if (this.radio.trackInfoTask != null) {
            // Passing true interrupts the worker thread if it is already running.
            this.radio.trackInfoTask.cancel(true);
            Radio102512.updateTrackInfoView(this.radio);
            Radio102512.resetRefreshState(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
