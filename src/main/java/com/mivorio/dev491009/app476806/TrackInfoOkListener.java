/*
 * A click listener for a dialog button that sets Radio102555's showingTrackInfo to false when the
 * dialog is closed that way.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio102555 radio;
    TrackInfoOkListener(Radio102555 rio) {
        this.radio = rio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
