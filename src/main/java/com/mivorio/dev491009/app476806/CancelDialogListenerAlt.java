/*
 * Resets showingTrackInfo on the Radio102529 owner when its dialog is cancelled, so the flag no
 * longer reports the dialog as shown.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelDialogListenerAlt implements DialogInterface.OnCancelListener {
    final Radio102529 radio;
    
    CancelDialogListenerAlt(Radio102529 owner) {
        this.radio = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
