/*
 * Removes dialog 3, then shows a long toast (duration 1) with the unable_to_get_track_info
 * message.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {
        final Radio102525 radio;

        TrackInfoErrorRunnable6(Radio102525 radio) {
            this.radio = radio;
        }

        @Override
        public final void run() {
            radio.removeDialog(3);
            Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
        }
    }
