/*
 * Closes dialog 3 and shows a toast saying track info could not be fetched; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class PlayerTrackErrorNotifier
    implements Runnable
{

    final Radio102509 radio;

    PlayerTrackErrorNotifier(Radio102509 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
