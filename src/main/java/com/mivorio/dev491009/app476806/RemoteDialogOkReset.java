package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Clears the showingTrackInfo flag of a Radio102520 screen when its track info dialog's button is
 * pressed.
 */
final class RemoteDialogOkReset
    implements android.content.DialogInterface.OnClickListener
{

    RemoteDialogOkReset(Radio102520 radio102520)
    {
        radio = radio102520;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio102520 radio;
}
