/*
 * Clears the Radio102512 screen's showingTrackInfo flag on any dialog button click; the button
 * index is ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagClickListener512 implements DialogInterface.OnClickListener {
    final Radio102512 radio;

    ResetFlagClickListener512(Radio102512 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
