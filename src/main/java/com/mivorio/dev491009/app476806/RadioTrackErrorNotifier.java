/*
 * Closes dialog 3 and shows a toast that the track info could not be fetched; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class RadioTrackErrorNotifier
    implements Runnable
{
	
    final Radio102508 radio;

    RadioTrackErrorNotifier(Radio102508 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, 1);    
        toast.show();
    }
}
