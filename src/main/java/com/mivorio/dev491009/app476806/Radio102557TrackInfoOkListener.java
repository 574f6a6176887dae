/*
 * A click listener for a dialog button that sets Radio102557's showingTrackInfo back to false, so
 * the flag is cleared when the dialog is closed this way.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102557TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio102557 radio;
    Radio102557TrackInfoOkListener(Radio102557 rio) {
        this.radio = rio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
