/*
 * Clears showingTrackInfo whenever any button of the dialog is clicked, whatever the which value
 * is; cancelling is handled by the cancel listener.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102530DialogClickListener implements android.content.DialogInterface.OnClickListener {
    Radio102530DialogClickListener(Radio102530 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio102530 radio;
}
