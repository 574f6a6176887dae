/*
 * Clears radio.showingTrackInfo when its dialog is cancelled; RadioClickListener clears the same
 * flag on a click.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioCancelListener implements android.content.DialogInterface.OnCancelListener {
        final Radio102525 radio;

        RadioCancelListener(Radio102525 radio) {
            this.radio = radio;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            radio.showingTrackInfo = false;
        }
    }
