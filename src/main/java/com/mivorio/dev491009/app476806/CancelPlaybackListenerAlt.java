/*
 * Radio102529 counterpart: cancelling the dialog interrupts infoTask, forgets the pending track
 * item and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelPlaybackListenerAlt implements DialogInterface.OnCancelListener {
    final Radio102529 radio;
    
    CancelPlaybackListenerAlt(Radio102529 owner) {
        this.radio = owner;
    }


    @Override
    public final void onCancel(DialogInterface dialog) {
        // Skipped when no lookup is running, so cancelling twice changes nothing the second time.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            
            radio.infoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
