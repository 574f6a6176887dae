/*
 * When the dialog is cancelled while trackInfoLoader is set, it cancels the loader with
 * interruption allowed, clears the loader and pendingTrackItem, and removes dialog 3. Otherwise it
 * does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelLoadTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio102523 radio;

    CancelLoadTaskOnCancelListener(Radio102523 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
