/*
 * Removes dialog id 3 from the activity, then shows a long toast with the unable_to_get_track_info
 * string when run.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class Radio102505ErrorToastRunnable implements Runnable {
    final Radio102505 radio;

    Radio102505ErrorToastRunnable(Radio102505 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
