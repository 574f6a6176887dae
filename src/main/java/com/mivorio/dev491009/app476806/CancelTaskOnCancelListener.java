/*
 * When the dialog is cancelled while a track info task exists, cancels it with interruption,
 * clears the task and pending item on the screen, and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
   final Radio102569 radio;

   CancelTaskOnCancelListener(final Radio102569 radio) { this.radio = radio; }

   @Override
   public final void onCancel(final DialogInterface dialog) {
      if (radio.trackInfoTask != null) {
         radio.trackInfoTask.cancel(true);
         Radio102569.clearTrackInfoTask(radio);
         Radio102569.clearPendingTrackInfoItem(radio);
         radio.removeDialog(3);
      }

   }
}
