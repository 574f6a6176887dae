/*
 * Clears the radio's showingTrackInfo flag on any click in the dialog; the dialog and the button
 * id are ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102544DialogClickListener implements DialogInterface.OnClickListener {
    final Radio102544 radio;

    Radio102544DialogClickListener(Radio102544 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.radio.showingTrackInfo = false;
    }
}
