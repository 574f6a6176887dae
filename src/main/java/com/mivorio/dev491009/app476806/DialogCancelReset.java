/*
 * Clears the showingTrackInfo flag of a Radio102519 screen when the track info dialog is
 * cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogCancelReset
    implements android.content.DialogInterface.OnCancelListener
{

    DialogCancelReset(Radio102519 radio102519)
    {
        radio = radio102519;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio102519 radio;
}
