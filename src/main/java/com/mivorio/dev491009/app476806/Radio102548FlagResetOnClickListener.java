/*
 * Any button click on the dialog it is attached to clears the screen's showingTrackInfo flag,
 * whatever the which value.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102548FlagResetOnClickListener implements DialogInterface.OnClickListener {
   final Radio102548 radio;

   Radio102548FlagResetOnClickListener(Radio102548 radio) {
      this.radio = radio;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
