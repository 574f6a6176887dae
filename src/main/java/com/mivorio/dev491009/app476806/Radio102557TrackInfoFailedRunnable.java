/*
 * A Runnable that removes dialog 3 from Radio102557 and shows a long toast saying track info could
 * not be retrieved.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class Radio102557TrackInfoFailedRunnable implements Runnable {
    final Radio102557 radio;
    Radio102557TrackInfoFailedRunnable(Radio102557 rio) {
        this.radio = rio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
