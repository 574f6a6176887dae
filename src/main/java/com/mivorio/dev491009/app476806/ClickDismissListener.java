/*
 * On a dialog button click, clears the activity's showingTrackInfo flag, the same thing
 * CancelStateListener does when the dialog is cancelled.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
    final Radio102554 radio;

    ClickDismissListener(final Radio102554 a) {
        super();
        this.radio = a;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        radio.showingTrackInfo = false;
    }
}
