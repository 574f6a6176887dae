package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog button is clicked.
 */
final class ClickDismissListener2 implements DialogInterface.OnClickListener {
    final Radio102568 radio;

    ClickDismissListener2(Radio102568 radio2) {
        this.radio = radio2;
    }

    /**
     * Any button clears the flag, whatever the value of which.
     */
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
