package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling with no infoTask pending does nothing.
 */
final class CancelTaskListener102499 implements DialogInterface.OnCancelListener
{
    final Radio102499 radio;

    CancelTaskListener102499(final Radio102499 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        if (radio.infoTask != null)
        {
            // The task is cancelled first, then it and the pending item are dropped and the dialog removed.
            radio.infoTask.cancel(true);
            radio.pendingInfoItem = null;
            radio.infoTask = null;
            radio.removeDialog(Radio102499.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
