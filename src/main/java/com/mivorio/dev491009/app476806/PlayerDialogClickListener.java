/*
 * Clears showingTrackInfo on the Radio102509 activity when any dialog button is pressed, whichever
 * button the which argument names.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class PlayerDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio102509 radio;

    PlayerDialogClickListener(Radio102509 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
