/*
 * Clears showingTrackInfo on Radio102498 whenever any button of the dialog is pressed, whatever
 * index i is passed.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {
    final Radio102498 radio;

    DialogClickListener4(final Radio102498 radio){
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        radio.showingTrackInfo = false;
    }
}
