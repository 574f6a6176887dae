/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled, for example
 * with the back key.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102510CancelListener implements DialogInterface.OnCancelListener {
    final Radio102510 radio;

    Radio102510CancelListener(Radio102510 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
        return;
    }
}
