/*
 * Any button click on the dialog, whichever button it is, clears radio's showingTrackInfo flag;
 * the dialog itself is not dismissed here.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102551ClickListener implements DialogInterface.OnClickListener {

    final Radio102551 radio;

    Radio102551ClickListener(Radio102551 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
