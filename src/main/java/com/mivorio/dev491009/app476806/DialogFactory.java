/*
 * Static factory for a message-less dialog that has only a title and an OK button.
 */
package com.mivorio.dev491009.app476806;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Builds the screens' plain alert dialog (their dialog id 0).
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * An alert with the app's name and an OK button that closes it.
     */
    public static Dialog create(Context context) {
        return new AlertDialog.Builder(context)
            .setTitle(R.string.app_name)
            .setPositiveButton(R.string.ok, null)
            .create();
    }
}
