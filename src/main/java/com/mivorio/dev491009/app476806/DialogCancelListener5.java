/*
 * Clears showingTrackInfo on Radio102498 when the attached dialog is cancelled, such as by the
 * back key.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
    final Radio102498 radio;

    DialogCancelListener5(final Radio102498 radio){
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
