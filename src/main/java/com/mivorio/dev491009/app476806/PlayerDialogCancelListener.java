/*
 * Clears the Radio102509 activity's showingTrackInfo flag when the dialog this listener is
 * attached to is cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class PlayerDialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio102509 radio;

    PlayerDialogCancelListener(Radio102509 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
