/*
 * A cancel listener that, if Radio102557 has a downloadTask, cancels it with interruption allowed,
 * then clears the task and trackInfoItem and removes dialog 3. With no task running, cancelling
 * does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102557TrackInfoFetchCancelListener implements DialogInterface.OnCancelListener {
    final Radio102557 radio;
    Radio102557TrackInfoFetchCancelListener(Radio102557 rio) {
        this.radio = rio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.downloadTask != null) {
            this.radio.downloadTask.cancel(true);
            this.radio.downloadTask = null;
            this.radio.trackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
