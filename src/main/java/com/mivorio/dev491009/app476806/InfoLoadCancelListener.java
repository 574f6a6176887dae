/*
 * Clears the lookup state that Radio102533 keeps when the user backs out of a track info lookup.
 */
package com.mivorio.dev491009.app476806;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog (dialog 3) of Radio102533 stops the running lookup
 * and forgets it and its item. Without a lookup nothing happens.
 */
final class InfoLoadCancelListener implements DialogInterface.OnCancelListener {
  final Radio102533 radio;

  InfoLoadCancelListener(Radio102533 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
      // The task and its item are nulled together, so a second cancel finds no task and does
      // nothing.
      if (this.radio.loadTask != null) {
          // cancel(true) asks the task to stop even while it is already running.
          this.radio.loadTask.cancel(true);
          this.radio.loadTask = null;
          this.radio.trackInfoItem = null;
          this.radio.removeDialog(3);
      }
  }
}
