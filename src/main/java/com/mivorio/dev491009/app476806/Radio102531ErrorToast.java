/*
 * Removes LOADING_TRACK_DIALOG and shows a long toast from the unable_to_get_track_info string; as
 * a Runnable it runs wherever it is posted.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class Radio102531ErrorToast implements Runnable {
    Radio102531ErrorToast(Radio102531 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(Radio102531.LOADING_TRACK_DIALOG);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio102531 radio;
}
