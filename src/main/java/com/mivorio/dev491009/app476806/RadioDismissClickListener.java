/*
 * Clears the owning screen's track-info flag when any dialog button is pressed, since the button
 * index is ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioDismissClickListener implements DialogInterface.OnClickListener {

    final Radio102565 radio;

    RadioDismissClickListener(Radio102565 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        radio.showingTrackInfo = false;
    }
}
