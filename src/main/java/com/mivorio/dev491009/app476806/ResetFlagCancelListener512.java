/*
 * Clears the Radio102512 screen's showingTrackInfo flag when the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagCancelListener512 implements DialogInterface.OnCancelListener {
    final Radio102512 radio;

    ResetFlagCancelListener512(Radio102512 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
