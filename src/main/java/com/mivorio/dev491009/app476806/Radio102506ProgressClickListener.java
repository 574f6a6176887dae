/*
 * On any click in its dialog, whatever the button, clears showingTrackInfo, which the track-info
 * callbacks set just before showDialog(2).
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102506ProgressClickListener implements DialogInterface.OnClickListener {
    final Radio102506 radio;

    Radio102506ProgressClickListener(Radio102506 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
