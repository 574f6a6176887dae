/*
 * Clears radio's showingTrackInfo flag when the dialog it is set on gets cancelled, so the flag no
 * longer reports track info as shown.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102551CancelListener implements DialogInterface.OnCancelListener {

    final Radio102551 radio;

    Radio102551CancelListener(Radio102551 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
