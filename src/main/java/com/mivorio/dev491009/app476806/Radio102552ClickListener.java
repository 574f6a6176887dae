/*
 * Whichever dialog button is clicked, radio's showingTrackInfo flag is cleared; dismissing the
 * dialog is not done here.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102552ClickListener implements DialogInterface.OnClickListener {

    final Radio102552 radio;

    Radio102552ClickListener(Radio102552 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
