/*
 * When a dialog is cancelled, clears the activity's showingTrackInfo flag, the same thing
 * ClickDismissListener does for a button click.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelStateListener implements DialogInterface.OnCancelListener {
    final Radio102554 radio;

    CancelStateListener(final Radio102554 a) {
        super();
        this.radio = a;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
