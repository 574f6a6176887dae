/*
 * Removes dialog 3 and then shows the unable_to_get_track_info string as a toast of duration 1
 * (Toast.LENGTH_LONG), using the radio as the Context.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class Radio102544TrackInfoErrorToast implements Runnable {
    final Radio102544 radio;

    Radio102544TrackInfoErrorToast(Radio102544 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
