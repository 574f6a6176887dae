/*
 * Cancel listener that sets the activity's showingTrackInfo back to false, the flag the track info
 * callbacks set true before showing dialog 2.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancel listener for track info dialog
 */
final class CancelFlagListener implements DialogInterface.OnCancelListener {
    private final Radio102549 radio;

    CancelFlagListener(Radio102549 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
