/*
 * When the waiting dialog is cancelled, stops the Radio102520 fetch task, forgets it and the
 * pending item, and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RemoteDialogCancelTaskStopper
    implements android.content.DialogInterface.OnCancelListener
{

    RemoteDialogCancelTaskStopper(Radio102520 radio102520)
    {
        radio = radio102520;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no fetch task set, cancelling does nothing here, not even removing dialog 3.
        if(radio.fetchTask != null)
        {
            radio.fetchTask.cancel(true);
            radio.fetchTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio102520 radio;
}
