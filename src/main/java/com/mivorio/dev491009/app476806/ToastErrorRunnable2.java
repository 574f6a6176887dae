/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; Toast needs
 * a looper thread such as the UI thread.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class ToastErrorRunnable2 implements Runnable {
    final Radio102521 activity;

    ToastErrorRunnable2(Radio102521 radio) {
        activity = radio;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
