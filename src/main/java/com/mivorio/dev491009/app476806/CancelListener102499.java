/*
 * When the dialog this listens to is cancelled, for example with the back key, the Radio102499
 * screen's showingTrackInfo flag is cleared.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelListener102499 implements DialogInterface.OnCancelListener
{
    final Radio102499 radio;

    CancelListener102499(final Radio102499 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
