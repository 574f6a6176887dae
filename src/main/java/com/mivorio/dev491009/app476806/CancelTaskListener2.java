/*
 * Cancel listener that abandons a pending track info lookup when its dialog is cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancel listener that stops the pending track info lookup
 */
final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    private final Radio102549 radio;

    CancelTaskListener2(Radio102549 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task the cancel does nothing. Otherwise the task is cancelled with
        // interruption, and its item and dialog 3 are cleared.
        if (radio.trackInfoLoadTask != null) {
            radio.trackInfoLoadTask.cancel(true);
            radio.trackInfoLoadTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
