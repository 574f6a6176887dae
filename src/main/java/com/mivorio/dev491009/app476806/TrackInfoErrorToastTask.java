/*
 * Error path of the track-info lookup on Radio102526: removes dialog 3, then shows the
 * unable_to_get_track_info string in a long toast.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoErrorToastTask implements Runnable {
    final Radio102526 radio;
    TrackInfoErrorToastTask(Radio102526 owner) {
        this.radio = owner;
    }

    @Override
	public final void run() {
        radio.removeDialog(3);
        
        Toast.makeText(radio, R.string.unable_to_get_track_info, 
                Toast.LENGTH_LONG).show();
    }
}
