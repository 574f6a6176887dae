/*
 * When the attached dialog is cancelled, interrupts any running downloadTask, forgets it and
 * pendingTrack, and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioTaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio102508 radio;

    RadioTaskCancelListener(Radio102508 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Once a track callback has cleared downloadTask, cancelling does nothing, including
        // leaving dialog 3 in place.
        if(radio.downloadTask != null)
        {
            radio.downloadTask.cancel(true);
            radio.downloadTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
