/*
 * On dialog cancel, cancels a running infoTask with interruption allowed, then clears infoTask and
 * trackInfoItem and removes dialog id 3; with no task it does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio102498 radio;

    LoadCancelListener(final Radio102498 radio){
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if ( radio.infoTask != null ) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
