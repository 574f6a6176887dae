/*
 * A Runnable that removes dialog 3 from a Radio102555 activity and shows a long toast saying track
 * info could not be retrieved.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class NoTrackPoster implements Runnable {
    final Radio102555 radio;
    NoTrackPoster(Radio102555 rio) {
        this.radio = rio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
