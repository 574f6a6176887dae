/*
 * On any click in its dialog, whatever the button, clears trackInfoShowing, which the track-info
 * callbacks set just before showDialog(2).
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102505ProgressClickListener implements DialogInterface.OnClickListener {
    final Radio102505 radio;

    Radio102505ProgressClickListener(Radio102505 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.trackInfoShowing = false;
    }
}
