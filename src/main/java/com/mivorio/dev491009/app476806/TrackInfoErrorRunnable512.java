/*
 * Removes dialog 3 on the Radio102512 screen and shows a long toast saying the track information
 * could not be fetched.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoErrorRunnable512 implements Runnable {
    final Radio102512 radio;

    TrackInfoErrorRunnable512(Radio102512 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
