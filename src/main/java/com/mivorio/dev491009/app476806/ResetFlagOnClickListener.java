/*
 * Clears the screen's showingTrackInfo flag when any button of its dialog is clicked, whatever the
 * which value.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
   final Radio102569 radio;

   ResetFlagOnClickListener(final Radio102569 radio) { this.radio = radio; }

   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
      radio.showingTrackInfo = false;
   }
}
