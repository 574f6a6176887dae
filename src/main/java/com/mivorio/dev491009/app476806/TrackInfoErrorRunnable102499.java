/*
 * Reports a failed track info lookup on a Radio102499 screen by removing the getting-track-info
 * dialog and showing a long toast; infoTask and pendingInfoItem are left as they are.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoErrorRunnable102499 implements Runnable
{
    final Radio102499 radio;

    TrackInfoErrorRunnable102499(final Radio102499 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void run()
    {
        radio.removeDialog(Radio102499.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(radio, 
                R.string.unable_to_get_track_info, 
                Toast.LENGTH_LONG).show();
    }
}
