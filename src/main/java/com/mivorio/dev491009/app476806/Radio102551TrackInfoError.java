/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained; the pending
 * item and task fields stay as they were.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class Radio102551TrackInfoError implements Runnable {

    final Radio102551 radio;

    Radio102551TrackInfoError(Radio102551 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
