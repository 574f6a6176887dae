/*
 * Clears showingTrackInfo on the Radio102508 activity for any dialog button press, ignoring which
 * button it was.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio102508 radio;

    RadioDialogClickListener(Radio102508 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
