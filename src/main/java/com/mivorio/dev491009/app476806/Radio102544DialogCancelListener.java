/*
 * Clears the radio's showingTrackInfo flag when the dialog it is attached to is cancelled; the
 * dialog argument is ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102544DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio102544 radio;

    Radio102544DialogCancelListener(Radio102544 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
