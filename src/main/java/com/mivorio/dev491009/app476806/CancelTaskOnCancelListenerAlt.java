/*
 * When the dialog is cancelled while a track info task exists, cancels that task with
 * interruption, clears the task and pending item on the screen, and removes dialog 3.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class CancelTaskOnCancelListenerAlt implements DialogInterface.OnCancelListener {
   final Radio102570 radio;

   CancelTaskOnCancelListenerAlt(final Radio102570 radio) { this.radio = radio; }

   @Override
   public final void onCancel(final DialogInterface dialog) {
      if (radio.trackInfoTask != null) {
         radio.trackInfoTask.cancel(true);
         Radio102570.clearTrackInfoTask(radio);
         Radio102570.clearPendingTrackItem(radio);
         radio.removeDialog(3);
      }

   }
}
