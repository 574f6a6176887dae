/*
 * Clears the screen's showingTrackInfo flag when the dialog it is attached to is cancelled, and
 * does nothing else.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class ResetFlagOnCancelListenerAlt implements DialogInterface.OnCancelListener {
   final Radio102570 radio;

   ResetFlagOnCancelListenerAlt(final Radio102570 radio) { this.radio = radio; }

   @Override
   public final void onCancel(final DialogInterface dialog) {
      radio.showingTrackInfo = false;
   }
}
