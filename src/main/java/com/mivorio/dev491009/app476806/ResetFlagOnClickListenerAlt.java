/*
 * Clears the screen's showingTrackInfo flag when any button of its dialog is clicked, whatever the
 * which value is.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagOnClickListenerAlt implements DialogInterface.OnClickListener {
   final Radio102570 radio;

   ResetFlagOnClickListenerAlt(final Radio102570 radio) { this.radio = radio; }

   @Override
   public final void onClick(final DialogInterface dialog, final int which) {
      radio.showingTrackInfo = false;
   }
}
