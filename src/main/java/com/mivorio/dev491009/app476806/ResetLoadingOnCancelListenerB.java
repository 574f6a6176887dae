/*
 * Sets showingTrackInfo to false on a Radio102524 screen when its dialog is cancelled, and changes
 * nothing else.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetLoadingOnCancelListenerB implements DialogInterface.OnCancelListener {
    final Radio102524 radio;

    ResetLoadingOnCancelListenerB(Radio102524 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
