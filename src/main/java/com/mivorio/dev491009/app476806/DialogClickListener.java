/*
 * Clears showingTrackInfo on Radio102543 when any button of the attached dialog is pressed,
 * whatever the which value.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

    final Radio102543 radio;

    DialogClickListener(Radio102543 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
