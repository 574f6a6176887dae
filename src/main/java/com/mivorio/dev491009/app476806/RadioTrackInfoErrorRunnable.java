/*
 * Closes loading dialog 3 and shows a long toast saying track info could not be fetched; it resets
 * no fields and opens no dialog.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class RadioTrackInfoErrorRunnable implements Runnable {

    final Radio102567 radio;

    RadioTrackInfoErrorRunnable(Radio102567 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
