/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, without touching
 * any track info fields or flags.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class ErrorToastTask implements Runnable {
    final Radio102554 radio;

    ErrorToastTask(final Radio102554 a) {
        super();
        this.radio = a;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
