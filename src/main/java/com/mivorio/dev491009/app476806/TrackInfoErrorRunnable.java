/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message. The pending
 * item and task fields are not touched.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

/**
 * Runnable to show track info error
 */
final class TrackInfoErrorRunnable implements Runnable {
    private final Radio102549 radio;

    TrackInfoErrorRunnable(Radio102549 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
