/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled; the click listener
 * clears the same flag when a button is pressed.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102531DialogCancelListener implements DialogInterface.OnCancelListener {
    Radio102531DialogCancelListener(Radio102531 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio102531 radio;
}
