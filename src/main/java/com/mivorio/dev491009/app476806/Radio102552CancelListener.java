/*
 * On cancellation of the dialog it is attached to, resets radio's showingTrackInfo flag so track
 * info no longer counts as shown.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102552CancelListener implements DialogInterface.OnCancelListener {

    final Radio102552 radio;

    Radio102552CancelListener(Radio102552 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
