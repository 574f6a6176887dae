/*
 * Clears the owning screen's track-info flag when the dialog is cancelled, for example with the
 * back key.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioDismissCancelListener implements DialogInterface.OnCancelListener {

    final Radio102565 radio;

    RadioDismissCancelListener(Radio102565 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
