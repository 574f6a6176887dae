/*
 * Any button press on the dialog clears the Radio102499 screen's showingTrackInfo flag; which
 * button was pressed is ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ClickListener102499 implements DialogInterface.OnClickListener
{
    final Radio102499 radio;

    ClickListener102499(final Radio102499 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        radio.showingTrackInfo = false;
    }
}
