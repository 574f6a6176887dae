/*
 * Removes dialog 3 of a Radio102523 screen and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable4 implements Runnable {
    final Radio102523 radio;

    ShowTrackInfoErrorRunnable4(Radio102523 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
