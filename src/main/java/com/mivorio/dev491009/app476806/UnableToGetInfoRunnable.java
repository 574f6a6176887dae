/*
 * Closes progress dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Radio102568 radio;

    UnableToGetInfoRunnable(Radio102568 radio2) {
        this.radio = radio2;
    }

    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
