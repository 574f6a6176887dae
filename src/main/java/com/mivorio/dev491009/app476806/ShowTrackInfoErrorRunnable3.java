/*
 * Closes dialog 3 and shows the unable-to-get-track-info message as a long toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable3
implements Runnable {
    final Radio102495 radio;

    ShowTrackInfoErrorRunnable3(Radio102495 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
