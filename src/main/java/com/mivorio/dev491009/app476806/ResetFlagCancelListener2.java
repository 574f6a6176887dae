/*
 * Clears the Radio102511 screen's showingTrackInfo flag when the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio102511 radio;

    ResetFlagCancelListener2(Radio102511 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
