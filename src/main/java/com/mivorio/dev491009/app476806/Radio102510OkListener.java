/*
 * Clears showingTrackInfo on any click of the attached dialog button, whichever button was
 * pressed. This has the same effect as the cancel listener.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102510OkListener implements DialogInterface.OnClickListener {
    final Radio102510 radio;

    Radio102510OkListener(Radio102510 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
        return;
    }
}
