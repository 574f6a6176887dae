package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Radio102568 radio;

    DismissCancelListener(Radio102568 radio2) {
        this.radio = radio2;
    }

    /**
     * Cancelling dialog 2 resets the flag; ClickDismissListener2 covers the button exit.
     */
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
