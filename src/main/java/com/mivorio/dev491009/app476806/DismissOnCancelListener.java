package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the activity no
 * longer regards track info as shown.
 */
final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio102521 activity;

    DismissOnCancelListener(Radio102521 radio) {
        activity = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
