/*
 * When its dialog is cancelled, clears trackInfoShowing, the flag that the track-info callbacks
 * set to true just before showDialog(2).
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102505ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio102505 radio;

    Radio102505ProgressCancelListener(Radio102505 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.trackInfoShowing = false;
    }
}
