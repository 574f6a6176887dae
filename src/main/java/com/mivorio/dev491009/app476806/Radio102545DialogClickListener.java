/*
 * Clears the radio's showingTrackInfo flag on any click in the dialog; the dialog and the button
 * id are ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102545DialogClickListener implements DialogInterface.OnClickListener {
    final Radio102545 radio;

    Radio102545DialogClickListener(Radio102545 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.radio.showingTrackInfo = false;
    }
}
