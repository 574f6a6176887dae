/*
 * Pressing any button on the dialog clears showingTrackInfo on the Radio102500 screen; the which
 * argument is not used.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ClickListener102500 implements DialogInterface.OnClickListener
{
    final Radio102500 radio;

    ClickListener102500(final Radio102500 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        radio.showingTrackInfo = false;
    }
}
