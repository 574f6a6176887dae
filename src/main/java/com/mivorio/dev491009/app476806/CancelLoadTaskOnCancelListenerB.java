/*
 * When the dialog is cancelled, it cancels Radio102524's loadTask with interruption allowed,
 * clears loadTask and pendingItem and removes dialog 3. With no loadTask set, it does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelLoadTaskOnCancelListenerB implements DialogInterface.OnCancelListener {
    final Radio102524 radio;

    CancelLoadTaskOnCancelListenerB(Radio102524 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            radio.loadTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
