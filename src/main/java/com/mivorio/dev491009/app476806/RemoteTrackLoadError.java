/*
 * Closes dialog 3 on a Radio102520 screen and shows the unable_to_get_track_info message as a
 * toast.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class RemoteTrackLoadError
    implements Runnable
{

    RemoteTrackLoadError(Radio102520 radio102520)
    {
        radio = radio102520;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio102520 radio;
}
