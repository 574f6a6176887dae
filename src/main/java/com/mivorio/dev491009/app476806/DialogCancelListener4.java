/*
 * Clears Radio102495's infoDialogShowing when the dialog this listener is attached to is
 * cancelled, so the flag no longer reports it as shown.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogCancelListener4
implements DialogInterface.OnCancelListener {
    final Radio102495 radio;

    DialogCancelListener4(Radio102495 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.infoDialogShowing = false;
    }
}
