/*
 * When a dialog is cancelled, cancels a running trackInfoLoader with cancel(true), clears the
 * loader and the pending item, and removes dialog 3. If no loader is set, it does nothing, and
 * dialog 3 is left alone.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Radio102554 radio;

    CancelTaskListener3(final Radio102554 a) {
        super();
        this.radio = a;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
