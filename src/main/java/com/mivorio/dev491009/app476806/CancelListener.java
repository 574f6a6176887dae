package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Clears the screen's showingTrackInfo flag when the dialog is cancelled, so it no longer counts
 * as showing.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
    final Radio102536 radio;
    
    CancelListener(Radio102536 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
