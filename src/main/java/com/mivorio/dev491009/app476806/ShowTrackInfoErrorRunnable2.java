/*
 * Removes the loading track info dialog and shows a long toast that track info could not be
 * fetched, leaving pendingItem and infoTask as they are.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable2 implements Runnable {

    final Radio102543 radio;

    ShowTrackInfoErrorRunnable2(Radio102543 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(Radio102543.DIALOG_LOADING_TRACK_INFO);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
