/*
 * When its dialog is cancelled and a trackInfoLoader exists, it calls cancel(true) on the loader,
 * clears the loader and pendingTrackItem, and removes dialog 3. With no loader set, it does
 * nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DownloadCancelListener implements android.content.DialogInterface.OnCancelListener {
        final Radio102525 radio;

        DownloadCancelListener(Radio102525 radio) {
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
