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
            // The task is cancelled first, then the dialog is reset and removed.
            radio.infoTask.cancel(true);
            Radio102499.prepareTrackInfoDialog(radio);
            Radio102499.clearInfoTask(radio);
            radio.removeDialog(3);
        }
    }
}
