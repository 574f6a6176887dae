/*
 * A failed lookup on a Radio102500 screen removes dialog 3 and shows a long toast; trackInfoTask
 * and pendingTrackInfoItem are not cleared here.
 */
package com.mivorio.dev491009.app476806;

import android.widget.Toast;

final class TrackInfoErrorRunnable102500 implements Runnable
{
    final Radio102500 radio;

    TrackInfoErrorRunnable102500(final Radio102500 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, 
                R.string.unable_to_get_track_info, 
                Toast.LENGTH_LONG).show();
    }
}
