package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click of its dialog; the which argument is ignored, so
 * every button behaves alike.
 */
final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final Radio102521 activity;

    DismissOnClickListener(Radio102521 radio) {
        activity = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
