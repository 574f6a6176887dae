/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled; the click listener
 * clears the same flag when a button is pressed.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102530DialogCancelListener implements DialogInterface.OnCancelListener {
    Radio102530DialogCancelListener(Radio102530 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    final Radio102530 radio;
}
