/*
 * A cancel listener that, if Radio102555 has a trackInfoTask, cancels it with interruption
 * allowed, clears it and pendingTrackInfoItem and removes dialog 3. Without a task, cancelling
 * does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class TrackInfoFetchCancelListener implements DialogInterface.OnCancelListener {
    final Radio102555 radio;
    TrackInfoFetchCancelListener(Radio102555 rio) {
        this.radio = rio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.trackInfoTask = null;
            this.radio.pendingTrackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
