/*
 * Cancel listener that clears showingTrackInfo, so the track info dialog no longer counts as
 * shown.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioDialogCancelFlagger implements DialogInterface.OnCancelListener {

    final Radio102501 radio;

    RadioDialogCancelFlagger(Radio102501 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        radio.showingTrackInfo = false;
    }
}
