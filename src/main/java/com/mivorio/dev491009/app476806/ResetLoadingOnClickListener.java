/*
 * Clears showingTrackInfo on a Radio102523 screen for any button pressed in the dialog, whatever
 * the value of which.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetLoadingOnClickListener implements DialogInterface.OnClickListener {
    final Radio102523 radio;

    ResetLoadingOnClickListener(Radio102523 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
