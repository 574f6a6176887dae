/*
 * Button listener that sets showingTrackInfo back to false for whichever button is pressed, since
 * the which argument is ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Button click listener for track info dialog
 */
final class ClickFlagListener implements DialogInterface.OnClickListener {
    private final Radio102549 radio;

    ClickFlagListener(Radio102549 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
