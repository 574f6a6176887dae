/*
 * When the waiting dialog is cancelled, stops the running track info loader, forgets it and the
 * pending item, and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogCancelTaskStopper
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelTaskStopper(Radio102519 radio102519)
    {
        radio = radio102519;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no loader set, cancelling does nothing here, and removeDialog is skipped too.
        if(radio.trackInfoLoader != null)
        {
            // cancel(true) may interrupt the loader's thread if it is already running.
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio102519 radio;
}
