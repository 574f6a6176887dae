/*
 * When its dialog is cancelled, the Radio102500 screen's track info lookup is cancelled, the task
 * and pending item are cleared, and dialog 3 is removed.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelTaskListener102500 implements DialogInterface.OnCancelListener
{
    final Radio102500 radio;

    CancelTaskListener102500(final Radio102500 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // With no task in flight the cancel does nothing, so dialog 3 is not removed here.
        if (radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.pendingTrackInfoItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
