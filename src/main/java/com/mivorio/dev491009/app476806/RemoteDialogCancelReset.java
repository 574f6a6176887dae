/*
 * Clears the showingTrackInfo flag of a Radio102520 screen when its track info dialog is
 * cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RemoteDialogCancelReset
    implements android.content.DialogInterface.OnCancelListener
{

    RemoteDialogCancelReset(Radio102520 radio102520)
    {
        radio = radio102520;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    final Radio102520 radio;
}
