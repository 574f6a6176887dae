package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Clears the screen's showingTrackInfo flag on any dialog button click; which button was pressed
 * is ignored.
 */
final class ClickListener2 implements DialogInterface.OnClickListener {
    final Radio102537 radio;
    
    ClickListener2(Radio102537 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
