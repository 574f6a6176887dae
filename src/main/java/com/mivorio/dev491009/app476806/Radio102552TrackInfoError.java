/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable; pending item and task
 * fields are left unchanged.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class Radio102552TrackInfoError implements Runnable {

    final Radio102552 radio;

    Radio102552TrackInfoError(Radio102552 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
