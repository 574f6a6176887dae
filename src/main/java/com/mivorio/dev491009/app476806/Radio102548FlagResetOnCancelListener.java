/*
 * Cancelling the dialog it is attached to clears the screen's showingTrackInfo flag.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102548FlagResetOnCancelListener implements DialogInterface.OnCancelListener {
   final Radio102548 radio;

   Radio102548FlagResetOnCancelListener(Radio102548 radio) {
      this.radio = radio;
   }

   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
