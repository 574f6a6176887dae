/*
 * Radio102529 version of the button handler: any button press clears showingTrackInfo, and the
 * which argument is never read.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DismissDialogListenerAlt implements DialogInterface.OnClickListener {
    final Radio102529 radio;
    
    DismissDialogListenerAlt(Radio102529 owner) {
        this.radio = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
