/*
 * Cancelling the dialog this is attached to, for example with the back key, clears
 * showingTrackInfo on the Radio102500 screen.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelListener102500 implements DialogInterface.OnCancelListener
{
    final Radio102500 radio;

    CancelListener102500(final Radio102500 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
