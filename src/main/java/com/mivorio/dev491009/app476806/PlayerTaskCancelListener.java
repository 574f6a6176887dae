/*
 * When the dialog this listener is attached to is cancelled, interrupts any running expandTask,
 * forgets it and the pending trackInfoItem, and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class PlayerTaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio102509 radio;

    PlayerTaskCancelListener(Radio102509 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Once the track callbacks have set expandTask to null, a cancel here does nothing, not
        // even removing the dialog.
        if(radio.expandTask != null)
        {
            radio.expandTask.cancel(true);
            radio.expandTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
