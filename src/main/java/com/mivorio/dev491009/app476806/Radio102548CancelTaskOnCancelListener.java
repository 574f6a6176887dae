/*
 * When the dialog it is attached to is cancelled, this cancels any running track-info task with
 * interruption, clears the task and trackInfoItem, and removes dialog 3. With no task running, it
 * does nothing.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

final class Radio102548CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
   final Radio102548 radio;

   Radio102548CancelTaskOnCancelListener(Radio102548 radio) {
      this.radio = radio;
   }

   public final void onCancel(DialogInterface dialog) {
      if (this.radio.trackInfoTask != null) {
         this.radio.trackInfoTask.cancel(true);
         this.radio.trackInfoTask = null;
         this.radio.trackInfoItem = null;
         this.radio.removeDialog(3);
      }
   }
}
