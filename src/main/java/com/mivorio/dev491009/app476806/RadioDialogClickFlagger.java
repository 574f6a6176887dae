/*
 * Click listener that clears showingTrackInfo whichever dialog button was pressed.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioDialogClickFlagger implements DialogInterface.OnClickListener {

    final Radio102501 radio;

    RadioDialogClickFlagger(Radio102501 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
