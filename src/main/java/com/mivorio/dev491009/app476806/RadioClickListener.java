/*
 * Clears radio.showingTrackInfo on any click in its dialog; the button index which is ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class RadioClickListener implements android.content.DialogInterface.OnClickListener {
        final Radio102525 radio;

        RadioClickListener(Radio102525 radio) {
            this.radio = radio;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            radio.showingTrackInfo = false;
        }
    }
