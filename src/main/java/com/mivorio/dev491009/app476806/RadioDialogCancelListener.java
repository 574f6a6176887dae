/*
 * Clears the Radio102508 activity's showingTrackInfo flag when the attached dialog is cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioDialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio102508 radio;

    RadioDialogCancelListener(Radio102508 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
