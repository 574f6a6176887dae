/*
 * Removes dialog 3 and shows a long toast saying track info could not be loaded. trackInfoTask and
 * the pending item are left as they are.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class Radio102510TrackInfoErrorRunnable implements Runnable {
    final Radio102510 radio;

    Radio102510TrackInfoErrorRunnable(Radio102510 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
        return;
    }
}
