/*
 * A cancel listener that clears Radio102555's showingTrackInfo flag when its dialog is cancelled,
 * for example with the back key.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio102555 radio;
    TrackInfoCancelListener(Radio102555 rio) {
        this.radio = rio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
