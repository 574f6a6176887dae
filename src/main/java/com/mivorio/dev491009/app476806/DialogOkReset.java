/*
 * Clears the showingTrackInfo flag of a Radio102519 screen when the track info dialog's button is
 * pressed.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogOkReset
    implements android.content.DialogInterface.OnClickListener
{

    DialogOkReset(Radio102519 radio102519)
    {
        radio = radio102519;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    final Radio102519 radio;
}
