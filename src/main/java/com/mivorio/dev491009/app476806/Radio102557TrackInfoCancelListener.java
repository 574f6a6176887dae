/*
 * A cancel listener that clears the Radio102557 showingTrackInfo flag when its dialog is
 * cancelled, for example with the back key.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102557TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio102557 radio;
    Radio102557TrackInfoCancelListener(Radio102557 rio) {
        this.radio = rio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
