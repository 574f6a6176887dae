/*
 * Clears Radio102495's infoDialogShowing on any click in the dialog it is attached to; which
 * button was pressed is ignored.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class DialogClickListener3
implements DialogInterface.OnClickListener {
    final Radio102495 radio;

    DialogClickListener3(Radio102495 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.radio.infoDialogShowing = false;
    }
}
