package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Clears the screen's showingTrackInfo flag when the dialog is cancelled, so it no longer counts
 * as showing.
 */
final class CancelListener2 implements DialogInterface.OnCancelListener {
    final Radio102537 radio;
    
    CancelListener2(Radio102537 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
